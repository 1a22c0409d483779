/*
 * Implements every BaseProvider call by handing it unchanged to the repository that each subclass
 * supplies. No caching or transformation happens here, so results, ids and LiveData instances are
 * exactly those the repository returns.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.models.BaseModel
import com.velrerio.challenge.data.persistence.repositories.BaseRepository

abstract class BaseProviderImpl<TModel : BaseModel, TRepository : BaseRepository<TModel>> : BaseProvider<TModel> {

    /**
     * Must be available before any provider call runs, since every method reads it on each call.
     */
    abstract val repository: TRepository

    override fun loadLD(): LiveData<List<TModel>> = repository.loadLD()

    override fun getItemByIdLD(id: Long): LiveData<TModel> = repository.getItemByIdLD(id)

    override fun saveItem(item: TModel): Long = repository.saveItem(item)

    override fun delete(item: TModel) = repository.delete(item)

    override fun getItemById(id: Long): TModel = repository.getItemById(id)
}
