/*
 * A generic DAO contract in which Room generates insert, update and delete, while each concrete
 * DAO must annotate the id lookups and the full load with its own query.
 */
package com.velrerio.challenge.data.persistence.models

import androidx.lifecycle.LiveData
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * Base DAO interface for entities
 */
interface BaseDao<T>  {

    /**
     * REPLACE turns a clash on the key into a replacement of that row; the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(item: T): Long

    @Update
    fun update(item: T)

    @Delete
    fun delete(item: T)

    fun getItemByIdLD(id: Long): LiveData<T?>

    fun getItemById(id: Long): T?

    fun loadLD(): LiveData<List<T>>
}
