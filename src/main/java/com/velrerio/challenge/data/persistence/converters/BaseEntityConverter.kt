/*
 * Defines two-way mapping between a model and its Room entity. Subclasses supply the single-item
 * mappings, and the list helpers apply them to each element in order.
 */
package com.velrerio.challenge.data.persistence.converters

import com.velrerio.challenge.data.models.BaseModel
import com.velrerio.challenge.data.persistence.models.BaseEntity

abstract class BaseEntityConverter<TModel : BaseModel, TEntity : BaseEntity> {

    abstract fun entityToModel(entity: TEntity): TModel
    abstract fun modelToEntity(model: TModel): TEntity

    fun entitiesToModels(entities: List<TEntity>) = entities.map(::entityToModel)
    fun modelsToEntities(items: List<TModel>) = items.map(::modelToEntity)

}
