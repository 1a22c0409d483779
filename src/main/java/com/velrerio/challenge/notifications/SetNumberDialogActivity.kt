/*
 * Handles number entry opened from a reminder. The activity has no layout of its own: it reads the
 * challenge id from its intent, loads the challenge off the main thread and shows
 * NumberPickerDialogFragment for today. The fragment answers through ConfirmationListener:
 * onConfirm fills in a Score, saves it through the view model and finishes, while onReset deletes
 * a score.
 */
package com.velrerio.challenge.notifications

import android.os.Bundle
import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseAacActivity
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.widgets.NumberPickerDialogFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.kodein.di.generic.instance

class SetNumberDialogActivity : BaseAacActivity<SetNumberDialogViewModel>(),
    NumberPickerDialogFragment.ConfirmationListener {
    /**
     * Nothing is observed; the activity only passes dialog results on to the view model.
     */
    override val observeLiveData: (SetNumberDialogViewModel) -> Unit
        get() = {

        }

    override val layoutId: Int
        get() = 0

    /**
     * Reuses currentScore when the dialog had one, or else a new Score, then sets the chosen date,
     * the creation time, the picked value and the challenge id from the intent. A missing id extra
     * gives 0 here, while onCreate uses -1.
     */
    override fun onConfirm(
        id: Long,
        date: CalendarDay,
        scoreType: Int,
        currentScore: Score?
    ) {
        val challengeId = intent.getLongExtra(NotificationsUtils.CHALLENGE_ID, 0L)
        val score = currentScore ?: Score()
        score.date = date.date.toString()
        score.createdAt = Date(System.currentTimeMillis())
        score.result = scoreType
        score.challengeId = challengeId
        viewModel.saveScore(score)
        finish()
    }

    override fun onReset(score: Score) {
        viewModel.deleteScore(score)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // -1 marks a missing id; in that case no lookup runs and no dialog is shown.
            val id = intent.getLongExtra(NotificationsUtils.CHALLENGE_ID, -1L)
            val challengeProvider: ChallengeProvider by App.kodein.instance()
            // The lookup runs in the background and ends with the activity; the dialog is shown on
            // the main thread.
            addCoroutine(CoroutineScope(Dispatchers.Default).async(Dispatchers.Default) {
                if (id != -1L) {
                    val challenge = challengeProvider.getItemById(id)

                    // The fragment transaction has to run on the main thread.
                    withContext(Dispatchers.Main) {
                        val today = CalendarDay.today()
                        NumberPickerDialogFragment.newInstance(challenge, null, today).show(
                            supportFragmentManager,
                            NumberPickerDialogFragment.toString()
                        )
                    }
                }

            })
        }

    }
}
