/*
 * Adds to the Score repository two lookups of score lists by id, one observable and one
 * synchronous.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData

import com.velrerio.challenge.data.persistence.models.challenge.score.Score

interface ScoreRepository : BaseRepository<Score> {
    fun loadListLD(id: Long): LiveData<List<Score>>
    fun loadList(id: Long): List<Score>
}
