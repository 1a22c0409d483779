/*
 * A marker interface that bounds the entity types accepted by BaseEntityConverter.
 */
package com.velrerio.challenge.data.persistence.models

interface BaseEntity
