/*
 * Drives the reminder flow end to end under Robolectric by checking the shadow AlarmManager and
 * NotificationManager after each step. Saving a challenge through the UI schedules an alarm whose
 * PendingIntent carries "challenge_id". Firing that alarm shows a notification, and its actions
 * record today's score. Scheduling and storage run in the background, so the helpers poll with
 * waitFor or join a worker thread before asserting.
 */
package com.velrerio.challenge

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation.findNavController
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.notifications.NotificationBroadcastReceiver
import com.velrerio.challenge.notifications.NotificationsUtils
import com.velrerio.challenge.notifications.SetNumberDialogActivity
import java.time.LocalDate
import java.time.ZoneId
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

class ReminderTest : AppTest() {

    /**
     * Getters, so each read asks the current App.instance and returns a fresh shadow.
     */
    private val app get() = App.instance
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Epoch ms of [hour]:[minute] local time [days] days from today. */
    private fun at(days: Long, hour: Int, minute: Int = 0) = LocalDate.now().plusDays(days)
        .atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Waits until the alarm of challenge [id] is set for [time] (scheduling runs in the background). */
    private fun alarmAt(id: Long, time: Long): ScheduledAlarm {
        var alarm: ScheduledAlarm? = null
        waitFor {
            // Matches alarms by the "challenge_id" extra of their PendingIntent, and keeps polling
            // until that alarm's trigger time equals time. An earlier alarm for the same challenge
            // at another time therefore does not end the wait.
            alarm = alarms.scheduledAlarms.find { shadowOf(it.operation).savedIntent.getLongExtra("challenge_id", 0) == id }
            alarm?.triggerAtMs == time
        }
        return alarm!!
    }

    private fun results(id: Long): List<Int> {
        var list = listOf<Int>()
        // Loads on a worker thread and joins it before returning. Keeps only entries whose ISO
        // date string equals today's, such as "2024-05-01" for LocalDate.now().
        thread { list = scores.loadItems(id).filter { it.date == LocalDate.now().toString() }.map { it.result } }.join()
        return list
    }

    private fun MainActivity.screen(): View = shownFragment().requireView()

    @Test
    fun savedReminderSetsAlarmWhoseNotificationScoresOpensAndCancels() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val nav = findNavController(activity, R.id.nav_host_fragment)
        // List FAB opens the category chooser, whose FAB opens the form. The title is typed, then
        // next step and save.
        activity.findViewById<View>(R.id.fabEdit).performClick()
        waitFor { nav.currentDestination?.id == R.id.createChallengeChooseCategory }
        activity.screen().findViewById<View>(R.id.fabEdit).performClick()
        waitFor { activity.findViewById<View>(R.id.etTitle) != null }
        activity.findViewById<EditText>(R.id.etTitle).setText("Read")
        activity.findViewById<View>(R.id.fabNextStep).performClick()
        shadowOf(activity).clickMenuItem(R.id.item_save)
        // A new challenge reminds every day at 20:00: today if that is still ahead, else tomorrow.
        waitFor { alarms.scheduledAlarms.size == 1 }
        // Takes the challenge id from the single alarm, since the saved challenge's id is not
        // otherwise known here.
        val id = shadowOf(alarms.scheduledAlarms[0].operation).savedIntent.getLongExtra("challenge_id", 0)
        // Example: at 19:30 the alarm is today at 20:00; at 21:00 it is tomorrow at 20:00.
        val first = alarmAt(id, if (System.currentTimeMillis() < at(0, 20)) at(0, 20) else at(1, 20))
        // The alarm carries AlarmClockInfo with the same trigger time, so it is set as an alarm
        // clock.
        assertEquals(first.triggerAtMs, first.alarmClockInfo!!.triggerTime)

        // Firing the alarm shows the notification, keyed by the id as an Int, and moves the alarm
        // to tomorrow at 20:00.
        first.operation!!.send()
        waitFor { notifications.getNotification(id.toInt()) != null }
        val shown = notifications.getNotification(id.toInt())
        assertEquals(listOf("No", "Yes"), shown.actions.map { it.title.toString() })
        alarmAt(id, at(1, 20))

        // "Yes" is index 1 and stores 1 for today, then dismisses the notification. "No" still
        // leaves a single entry, of 2, so a second answer replaces today's score rather than
        // adding one.
        shown.actions[1].actionIntent.send()
        waitFor { results(id) == listOf(1) }
        assertNull(notifications.getNotification(id.toInt()))
        shown.actions[0].actionIntent.send()
        waitFor { results(id) == listOf(2) }

        // With a second reminder showing, each tap opens its own challenge.
        val other = save(Challenge(title = "Other", trackingDays = Challenge.Week.EMPTY))
        NotificationsUtils.showNotification(app, other.title, other.id)
        // nextStartedActivity consumes the started intent, so the following peek waits for the
        // next start only.
        notifications.getNotification(other.id.toInt()).contentIntent.send()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(other.id, shadowOf(app).nextStartedActivity.getParcelableExtra<Challenge>("EXTRA_CHALLENGE")!!.id)
        shown.contentIntent.send()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(id, open.getParcelableExtra<Challenge>("EXTRA_CHALLENGE")!!.id)
        // Launching MainActivity with that intent navigates to the challenge's details.
        val opened = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        waitFor { findNavController(opened, R.id.nav_host_fragment).currentDestination?.id == R.id.challengeDetails }

        var saved: Challenge? = null
        thread { saved = challenges.getItemById(id) }.join()
        // Explicit component so the broadcast reaches the receiver; the loaded challenge goes in
        // the "challenge" extra and its alarm is removed.
        app.sendBroadcast(Intent("cancel_notification").setComponent(ComponentName(app, NotificationBroadcastReceiver::class.java))
            .putExtra("challenge", saved))
        waitFor { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun numberReminderOpensSliderWhoseOkSavesTodaysScore() {
        val challenge = save(Challenge(title = "Water", resultType = Challenge.ResultType.NUMBER,
            resultTypeNumberData = ResultTypeNumberData(task = "Drink", number = 8.0, subject = "glasses", condition = 1)))
        // onReceive is called directly, so the notification can be read at once without waiting.
        NotificationBroadcastReceiver().onReceive(app, Intent("show_notification_with_number")
            .putExtra("challenge_id", challenge.id).putExtra("title", challenge.title))
        val shown = notifications.getNotification(challenge.id.toInt())
        assertEquals(listOf("Add number"), shown.actions.map { it.title.toString() })

        shown.actions[0].actionIntent.send()
        // Waits for the slider activity in particular, not just any started activity.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == SetNumberDialogActivity::class.java.name }
        val start = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(SetNumberDialogActivity::class.java, start).setup().get()
        var dialog: DialogFragment? = null
        waitFor {
            // The dialog is the activity's first fragment and may not be showing yet.
            dialog = activity.supportFragmentManager.fragments.firstOrNull() as DialogFragment?
            dialog?.dialog?.isShowing == true
        }
        // OK without touching the slider saves 8, the challenge's number, as today's result.
        dialog!!.dialog!!.findViewById<Button>(R.id.buttonOkay).performClick()
        waitFor { results(challenge.id) == listOf(8) }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nextAlarmIsTheFirstTrackedDayAtTheTimeTodayOnlyIfStillAhead() {
        // Weekday bit of a date: Monday is bit 0 through Sunday bit 6.
        fun bit(days: Long) = 1 shl (LocalDate.now().plusDays(days).dayOfWeek.value - 1)
        fun remind(id: Long, days: Int, hour: Int, minute: Int) = NotificationsUtils.periodicalShowNotification(app,
            Challenge(title = "c$id", trackingDays = days).apply { setNotificationTime(hour, minute) }, id)
        // Decides once whether today's 23:59 is still ahead.
        val ahead = System.currentTimeMillis() < at(0, 23, 59)

        // 00:00 today has always passed, so a full week goes to tomorrow.
        remind(1, Challenge.Week.FULL_WEEK, 0, 0)
        alarmAt(1, at(1, 0))
        remind(2, Challenge.Week.FULL_WEEK, 23, 59)
        alarmAt(2, if (ahead) at(0, 23, 59) else at(1, 23, 59))
        remind(3, bit(0), 0, 0)
        // Only today's weekday at 00:00 is next week, 7 days on.
        alarmAt(3, at(7, 0))
        remind(4, bit(3) or bit(5), 23, 59)
        // Of days 3 and 5, the first tracked one wins.
        alarmAt(4, at(3, 23, 59))
    }
}
