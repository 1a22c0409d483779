/*
 * Handles the actions fired from challenge reminder notifications. onReceive reads a challenge id,
 * a title and a Challenge from the intent extras, then routes on the intent action. Depending on
 * the action it shows, cancels or removes a notification, opens the challenge screen, opens a
 * dialog for entering a number, or saves today's result as a Score. Lookups and saves run in
 * coroutines on Dispatchers.Default, with providers taken from App.kodein.
 */
package com.velrerio.challenge.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrerio.challenge.App
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.data.providers.ScoreProvider
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.details.ChallengeDetailFragment
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance
import org.threeten.bp.LocalDate

class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters are nullable here, and a missing one ends handling before any extras are
        // read.
        if (context == null || intent == null) return
        // A missing id extra yields 0, which is passed unchanged to whichever branch runs.
        val challengeId = intent.getLongExtra(NotificationsUtils.CHALLENGE_ID, 0)
        val title = intent.getStringExtra(NotificationsUtils.TITLE_ARGUMENT)
        val challenge = intent.getParcelableExtra<Challenge>(NotificationsUtils.CHALLENGE)

        // An action matching none of these branches is ignored.
        when (intent.action) {
            NotificationsUtils.ACTION_SHOW_NOTIFICATION ->
                NotificationsUtils.showNotification(context, title, challengeId)
            NotificationsUtils.ACTION_SHOW_NOTIFICATION_WITH_NUMBER -> NotificationsUtils.showNotificationWithNumber(
                context, title, challengeId
            )

            NotificationsUtils.ACTION_SET_NUMBER -> markDayWithNumber(challengeId, context)
            NotificationsUtils.ACTION_CANCEL -> NotificationsUtils.cancelNotification(context, challenge)
            NotificationsUtils.ACTION_SUCCESSFUL_DAY -> markDay(true, challengeId, context)
            NotificationsUtils.ACTION_FAILED_DAY -> markDay(false, challengeId, context)
            NotificationsUtils.ACTION_OPEN_VIEW -> openChallenge(challengeId, context)
        }

    }

    private fun openChallenge(challengeId: Long, context: Context) {
        val challengeProvider: ChallengeProvider by App.kodein.instance()
        // The challenge is loaded off the main thread, and the activity is started from that
        // coroutine. NEW_TASK is needed because a receiver's context is not an activity.
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Default) {
            val challenge = challengeProvider.getItemById(challengeId)
            val intentLaunch = Intent(context, MainActivity::class.java)
            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
            intentLaunch.putExtra(ChallengeDetailFragment.EXTRA_CHALLENGE, challenge)
            context.startActivity(intentLaunch)
        }
    }

    private fun markDayWithNumber(
        challengeId: Long,
        context: Context
    ) {
        // Closing system dialogs collapses the notification shade so the number dialog appears in
        // front.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        val intent = Intent(context, SetNumberDialogActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra(NotificationsUtils.CHALLENGE_ID, challengeId)
        context.startActivity(intent)
        NotificationsUtils.removeNotification(context, challengeId)
    }

    private fun markDay(asSuccessful: Boolean, challengeId: Long, context: Context) {
        val score = Score().apply {
            // The date is stored as text in ISO yyyy-MM-dd form for the local day, while createdAt
            // records the exact moment.
            date = LocalDate.now().toString()
            createdAt = Date(System.currentTimeMillis())
            result = if (asSuccessful) Score.ScoreType.YES else Score.ScoreType.NO
            this.challengeId = challengeId
        }
        // goAsync keeps the broadcast, and so the process, alive until the save has finished.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Default) {
            val scoreProvider: ScoreProvider by App.kodein.instance()
            try {
                scoreProvider.saveItem(score)
            } finally {
                // Because this runs in finally, the pending broadcast is released even when
                // saveItem throws.
                pendingResult.finish()
            }
        }
        // The notification is removed right away, without waiting for the save launched above.
        NotificationsUtils.removeNotification(context, challengeId)
    }
}
