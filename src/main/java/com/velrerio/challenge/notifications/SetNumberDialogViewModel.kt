/*
 * Saves or deletes a Score away from the main thread: each call launches a coroutine on the
 * default dispatcher in the view model's scope and hands the score to the injected ScoreProvider,
 * without waiting for or reporting the outcome.
 */
package com.velrerio.challenge.notifications

import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseVM
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ScoreProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

class SetNumberDialogViewModel : BaseVM() {

    /**
     * Obtained from the application-wide Kodein container through property delegation.
     */
    private val scoreProvider by App.kodein.instance<ScoreProvider>()

    fun saveScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.saveItem(score)
        }
    }

    fun deleteScore(score: Score) {
        launch(Dispatchers.Default) {
            scoreProvider.delete(score)
        }
    }
}
