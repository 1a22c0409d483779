/*
 * Common contract for models that expose an id and whether they are saved.
 */
package com.velrerio.challenge.data.models

interface BaseModel {
    fun getModelId(): Long
    fun isSaved(): Boolean
}
