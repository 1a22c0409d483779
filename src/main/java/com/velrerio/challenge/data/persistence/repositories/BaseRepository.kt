/*
 * Contract for a generic repository of BaseModel items: observable and one-shot lookups by id, an
 * observable full list, saving and deletion.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData

import com.velrerio.challenge.data.models.BaseModel

interface BaseRepository<TModel : BaseModel> {
    fun getItemByIdLD(id: Long): LiveData<TModel>
    fun getItemById(id: Long): TModel
    fun loadLD(): LiveData<List<TModel>>

    fun saveItem(item: TModel): Long
    fun delete(item: TModel)
}
