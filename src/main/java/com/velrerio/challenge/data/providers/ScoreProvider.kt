/*
 * Extends the base contract with score lookups by one id, returned as a plain list or as LiveData.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.persistence.models.challenge.score.Score

interface ScoreProvider : BaseProvider<Score> {

    fun loadItems(id: Long): List<Score>

    fun loadItemsLD(id: Long): LiveData<List<Score>>
}
