/*
 * Backs the challenge list screen: a trigger LiveData drives a switchMap that re-queries the
 * challenge provider. Challenge and score writes run on Dispatchers.Default, then switch to Main
 * to publish their result. Score changes push null into the trigger so the list reloads after the
 * write, and reloadFeed pushes a filter type for the same effect. Challenge saves report through
 * saveChallengeLiveData instead.
 */
package com.velrerio.challenge.flow.main.challenges

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseVM
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeModel
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.data.providers.ScoreProvider
import com.velrerio.challenge.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.generic.instance

class ChallengeListViewModel : BaseVM(), ChallengeModel {

    private val challengeProvider: ChallengeProvider by App.kodein.instance()
    private val scoreProvider: ScoreProvider by App.kodein.instance()

    /**
     * Only null is ever posted here, once a challenge save has finished, so each emission marks
     * completion.
     */
    var saveChallengeLiveData = MutableLiveData<Throwable?>()

    /**
     * Serves only as the trigger for challengesLiveData, and a null value still causes a reload.
     */
    private val challengesFilterTypeLiveData = MutableLiveData<Int?>()

    // Any new value re-runs the query using the stored filter type
    val challengesLiveData: LiveData<List<ChallengeToday>> = Transformations.switchMap(challengesFilterTypeLiveData) {
        challengeProvider.loadChallengesLD(ChallengeListFragment.FilterType.stateForStoredFilterType())
    }

    /**
     * Takes the filter type saved in Prefs.
     */
    fun reloadFeed() = reloadFeed(Prefs.filterType)

    fun reloadFeed(@ChallengeListFragment.FilterType filterType: Int) {
        challengesFilterTypeLiveData.value = filterType
    }

    fun saveChallenge(challenge: Challenge) {
        showProgress()
        launch(Dispatchers.Default) {
            challengeProvider.saveItem(challenge)
            withContext(Dispatchers.Main) {
                saveChallengeLiveData.value = null
            }
        }
    }

    override fun makeScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.saveItem(score)
            withContext(Dispatchers.Main) {
                // This is set only after the score write, so the re-query sees it; null still
                // counts as a new value.
                challengesFilterTypeLiveData.value = null
            }
        }
    }

    override fun removeScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.delete(score)
            withContext(Dispatchers.Main) {
                challengesFilterTypeLiveData.value = null
            }
        }
    }
}
