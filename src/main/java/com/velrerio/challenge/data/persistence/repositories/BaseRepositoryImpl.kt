/*
 * Implements every BaseRepository operation once, routing each through the DAO and entity
 * converter that a subclass supplies via getDao and getConverter. Reads map DAO entities to
 * models, with LiveData sources wrapped in Transformations.map so conversion reruns on each
 * emission. Writes and deletes convert the model to an entity first.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.velrerio.challenge.data.models.BaseModel
import com.velrerio.challenge.data.persistence.converters.BaseEntityConverter
import com.velrerio.challenge.data.persistence.models.BaseDao
import com.velrerio.challenge.data.persistence.models.BaseEntity

abstract class BaseRepositoryImpl<TModel : BaseModel,
        TEntity : BaseEntity,
        TDao : BaseDao<TEntity>> : BaseRepository<TModel> {

    abstract fun getConverter(): BaseEntityConverter<TModel, TEntity>
    abstract fun getDao(): TDao

    override fun loadLD(): LiveData<List<TModel>> {
        return Transformations.map(getDao().loadLD()) { getConverter().entitiesToModels(it) }
    }

    override fun getItemByIdLD(id: Long): LiveData<TModel> =
            Transformations.map(getDao().getItemByIdLD(id)) {
                // A null entity from the DAO is emitted as a null model and never reaches the
                // converter.
                it?.let {
                    getConverter().entityToModel(it)
                }
            }

    /**
     * Saved items are updated and return their existing id; others go through insertOrReplace,
     * whose Long result is returned.
     */
    override fun saveItem(item: TModel): Long =
            if (item.isSaved()) {
                getDao().update(getConverter().modelToEntity(item))
                item.getModelId()
            } else {
                getDao().insertOrReplace(getConverter().modelToEntity(item))
            }

    override fun delete(item: TModel) = getDao().delete(getConverter().modelToEntity(item))

    /**
     * Throws NullPointerException when no row has this id.
     */
    override fun getItemById(id: Long): TModel =
            getConverter().entityToModel(getDao().getItemById(id)!!)
}
