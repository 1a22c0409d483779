package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.App
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.repositories.ChallengeRepository
import org.kodein.di.generic.instance

class ChallengeProviderImpl : BaseProviderImpl<Challenge, ChallengeRepository>(), ChallengeProvider {

    /**
     * Resolved from the App Kodein container on first access, so the binding must be registered
     * before any call.
     */
    override val repository: ChallengeRepository by App.kodein.instance()

    override fun loadChallengesLD(@Challenge.State state: Int): LiveData<List<ChallengeToday>> =
        repository.loadChallengesLD(state)
}
