/*
 * Contract for a store of one model type: save returning a Long, delete, fetch by id, and LiveData
 * streams.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.models.BaseModel

interface BaseProvider<TModel : BaseModel> {

    fun saveItem(item: TModel): Long

    fun delete(item: TModel)

    fun loadLD(): LiveData<List<TModel>>

    fun getItemById(id: Long): TModel

    fun getItemByIdLD(id: Long): LiveData<TModel>
}
