/*
 * Serves challenges from a ChallengeRepository resolved through App.kodein. Single-state requests
 * go straight to the repository. For ALL it builds a merged stream from the active and the
 * archived queries.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.velrerio.challenge.App
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.repositories.ChallengeRepository
import org.kodein.di.generic.instance

class ChallengeProviderImpl : BaseProviderImpl<Challenge, ChallengeRepository>(), ChallengeProvider {

    override val repository: ChallengeRepository by App.kodein.instance()

    /**
     * Only ALL is intercepted; every other state value is passed through to the repository as
     * given.
     */
    override fun loadChallengesLD(@Challenge.State state: Int): LiveData<List<ChallengeToday>> =
        if (state == Challenge.State.ALL) loadActiveAndArchived() else
        repository.loadChallengesLD(state)

    /**
     * The DAO's query matches one state, so ALL joins the active and the archived lists, each in
     * the DAO's order, once both have loaded.
     */
    private fun loadActiveAndArchived() = MediatorLiveData<List<ChallengeToday>>().apply {
        // As MediatorLiveData sources, both queries are observed only while the returned mediator
        // has an active observer.
        val active = repository.loadChallengesLD(Challenge.State.ACTIVE)
        val archived = repository.loadChallengesLD(Challenge.State.ARCHIVED)
        val join = Observer<List<ChallengeToday>> {
            // Both sources share this observer, so after the first full result every later change
            // in either list emits the whole list again, active items first, e.g. 2 active and 3
            // archived give 5 rows.
            value = (active.value ?: return@Observer) + (archived.value ?: return@Observer)
        }
        addSource(active, join)
        addSource(archived, join)
    }
}
