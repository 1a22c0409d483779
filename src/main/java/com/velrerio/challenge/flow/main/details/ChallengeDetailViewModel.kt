/*
 * Backs a challenge detail screen. Reads come back as LiveData streams from the providers, while
 * writes and deletes run in coroutines on Dispatchers.Default. Score and challenge saves then
 * switch to Dispatchers.Main, because LiveData.value may only be set there, and set a
 * Throwable-typed LiveData to null as a completion signal. Percentages are computed on Default and
 * published through percentageLiveData.
 */
package com.velrerio.challenge.flow.main.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseVM
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.data.providers.ScoreProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.generic.instance

class ChallengeDetailViewModel : BaseVM() {
    /**
     * Both providers are resolved from App.kodein through property delegation.
     */
    private val challengeProvider: ChallengeProvider by App.kodein.instance()

    private val scoreProvider: ScoreProvider by App.kodein.instance()

    /**
     * Shared by makeScore and removeScore. It only ever receives null, after the provider call
     * returns, so observers cannot tell a save from a delete.
     */
    var scoresLiveData = MutableLiveData<Throwable>()
    fun loadScores(id: Long): LiveData<List<Score>> = scoreProvider.loadItemsLD(id)

    fun makeScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.saveItem(score)
            withContext(Dispatchers.Main) {
                scoresLiveData.value = null
            }
        }
    }

    fun removeScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.delete(score)
            withContext(Dispatchers.Main) {
                scoresLiveData.value = null
            }
        }
    }

    fun deleteChallenge(challenge: Challenge) {
        // Unlike the other writes, this posts no completion signal.
        launch(Dispatchers.Default) { challengeProvider.delete(challenge) }
    }

    var saveChallengeLiveData = MutableLiveData<Throwable>()
    fun saveChallenge(challenge: Challenge) {
        showProgress()
        launch(Dispatchers.Default) {
            challengeProvider.saveItem(challenge)
            withContext(Dispatchers.Main) {
                // Set only after saveItem has returned, so observers see the signal after the
                // write.
                saveChallengeLiveData.value = null
            }
        }
    }

    fun loadChallenge(challengeId: Long): LiveData<Challenge> = challengeProvider.getItemByIdLD(challengeId)

    var percentageLiveData = MutableLiveData<Int>()

    fun updatePercents(challenge: Challenge) {
        launch {
            // Percentage is computed off the main thread, then posted from the launching context
            percentageLiveData.value = withContext(Dispatchers.Default) {
                challenge.getPercents(scoreProvider)
            }
        }
    }
}
