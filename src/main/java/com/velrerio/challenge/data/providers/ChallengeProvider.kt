/*
 * Extends the base contract with a stream of ChallengeToday rows filtered by a Challenge state.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday

interface ChallengeProvider : BaseProvider<Challenge> {

    fun loadChallengesLD(@Challenge.State state: Int): LiveData<List<ChallengeToday>>
}
