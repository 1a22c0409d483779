/*
 * Saves a challenge in the background through the injected ChallengeProvider and reports the
 * outcome in saveChallengeLiveData: null on success, the exception on failure. After a successful
 * save it may schedule a repeating notification for the saved challenge.
 */
package com.velrerio.challenge.flow.main.details.edit

import androidx.lifecycle.MutableLiveData

import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseVM
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.notifications.NotificationsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.generic.instance

class EditChallengeViewModel : BaseVM() {

    /**
     * Resolved lazily from the app's Kodein container on first use.
     */
    private val challengeProvider: ChallengeProvider by App.kodein.instance()

    var saveChallengeLiveData = MutableLiveData<Throwable?>()

    fun saveChallenge(challenge: Challenge) {
        showProgress()
        // Saving runs on Dispatchers.Default. The LiveData value and the notification are set back
        // on Main, because value must be assigned on the main thread. A failed save posts its error.
        launch(Dispatchers.Default) {
            try {
                val id = challengeProvider.saveItem(challenge)
                withContext(Dispatchers.Main) {
                    saveChallengeLiveData.value = null
                    setNotification(challenge, id)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    hideProgress()
                    saveChallengeLiveData.value = e
                }
            }
        }
    }

    private fun setNotification(challenge: Challenge, id: Long) {
        // NOTIFICATION_TIME_UNSET means no reminder. Only other values schedule the repeating
        // notification, keyed by the id saveItem returned rather than challenge.id.
        if (challenge.notificationTime != Challenge.NOTIFICATION_TIME_UNSET) {
            NotificationsUtils.periodicalShowNotification(App.instance, challenge, id)
        }
    }
}
