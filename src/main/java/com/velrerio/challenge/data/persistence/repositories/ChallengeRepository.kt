/*
 * Extends the Challenge repository with one observable query returning ChallengeToday items for a
 * Challenge.State value.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData

import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday

interface ChallengeRepository : BaseRepository<Challenge> {
    fun loadChallengesLD(@Challenge.State state: Int): LiveData<List<ChallengeToday>>
}
