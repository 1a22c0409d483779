/*
 * Schedules a reminder alarm for each challenge through AlarmManager and posts the reminder
 * notification when that alarm fires. Every alarm, notification tap and notification button is a
 * broadcast PendingIntent to NotificationBroadcastReceiver. Each one uses the challenge id as its
 * request code and is told apart by its action string. showNotification and
 * showNotificationWithNumber post the notification and then call setNextNotification, so each
 * shown reminder schedules the next one; periodicalShowNotification starts that chain.
 * cancelNotification can only stop an alarm if it rebuilds the same action and request code that
 * setAlarmClock used.
 */
package com.velrerio.challenge.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.velrerio.challenge.App
import com.velrerio.challenge.R
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.providers.ChallengeProvider
import java.util.Calendar
import java.util.Date
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object NotificationsUtils {

    /**
     * Actions for the broadcasts built here. The action is part of a PendingIntent's identity, so
     * different actions give separate PendingIntents even when they share a request code.
     */
    const val ACTION_OPEN_VIEW = "open_view"
    const val ACTION_SHOW_NOTIFICATION = "show_notification"
    const val ACTION_SHOW_NOTIFICATION_WITH_NUMBER = "show_notification_with_number"
    const val ACTION_CANCEL = "cancel_notification"

    const val ACTION_SUCCESSFUL_DAY = "day_successful"
    const val ACTION_SET_NUMBER = "set_number_notification"
    const val ACTION_FAILED_DAY = "day_failed"

    /**
     * Extra keys read back from these intents; SetNumberDialogActivity also reads CHALLENGE_ID.
     */
    const val CHALLENGE_ID = "challenge_id"
    const val TITLE_ARGUMENT = "title"
    const val CHALLENGE = "challenge"

    private const val NOTIFICATION_CHANNEL = "NOTIFICATION_CHANNEL"
    private const val WEEK_OFFSET = 5
    private const val DAYS_IN_WEEK = 7

    /**
     * Starts the chain with isInitial true, so today's slot is used if its time has not passed
     * yet.
     */
    fun periodicalShowNotification(context: Context, challenge: Challenge, challengeId: Long) {
        setNextNotification(context, challengeId, true, challenge)
    }

    /**
     * Finds the next date, at the challenge's notification time, that falls on a tracked weekday
     * and sets an alarm for it. Passing ch skips the provider lookup. The work runs in a
     * coroutine, so the alarm may not be set yet when this returns.
     */
    fun setNextNotification(context: Context, challengeId: Long, isInitial: Boolean = false, ch: Challenge? = null) {

        val challengeProvider: ChallengeProvider by App.kodein.instance()

        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Default) {
            val challenge = ch ?: challengeProvider.getItemById(challengeId)
            // Alarms are scheduled only for active challenges with at least one tracked day.
            // Otherwise the chain stops here.
            if (challenge.state == Challenge.State.ACTIVE && challenge.trackingDays != Challenge.Week.EMPTY) {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, challenge.notificationTimeHour)
                calendar.set(Calendar.MINUTE, challenge.notificationTimeMinute)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // If today's time has already passed, or this call follows a shown notification
                // (isInitial false), the search starts tomorrow, so a reminder never reschedules
                // itself for the same moment.
                if (calendar.before(Calendar.getInstance()) || !isInitial) {
                    calendar.add(Calendar.DAY_OF_WEEK, 1)
                }

                // trackingDays is a weekday bitmask; schedule on the first tracked day within a week
                var currentDay = calendar.get(Calendar.DAY_OF_WEEK)
                for (i in 1..DAYS_IN_WEEK) {
                    // Maps Calendar's Sunday=1..Saturday=7 onto bits: Monday (2) gives (5+2)%7=0,
                    // so bit 1; Saturday (7) gives 5, so bit 32; Sunday (1) gives 6, so bit 64.
                    val trackingDay = 2.0.pow((WEEK_OFFSET + currentDay) % DAYS_IN_WEEK).toInt()
                    // The first pass tests the starting day itself. If none of the seven days
                    // matches, no alarm is set and the chain ends.
                    if (trackingDay and challenge.trackingDays > 0) {
                        setAlarmClock(context, challenge, challengeId, calendar)
                        break
                    }
                    calendar.add(Calendar.DAY_OF_WEEK, 1)
                    currentDay = calendar.get(Calendar.DAY_OF_WEEK)

                }
            }
        }
    }

    /**
     * The fire intent is also the alarm's show intent. Setting an alarm again for the same
     * challenge and action replaces the earlier one, because the PendingIntent matches.
     */
    fun setAlarmClock(context: Context, challenge: Challenge, challengeId: Long, cal: Calendar) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // resultType BINARY gets the yes/no notification. Any other value gets the number-entry
        // notification.
        val action = when (challenge.resultType) {
            Challenge.ResultType.BINARY -> ACTION_SHOW_NOTIFICATION
            else -> ACTION_SHOW_NOTIFICATION_WITH_NUMBER
        }
        Log.e("tag", "setAlarmClock: ${Date(cal.timeInMillis)}")
        val pendingIntent = getPendingIntentWith(action, context, challengeId, challenge.title)
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(cal.timeInMillis, pendingIntent),
            pendingIntent
        )
    }

    /**
     * Rebuilds the PendingIntent that setAlarmClock used: the same action chosen from resultType,
     * and challenge.id as the request code. Extras such as the title don't take part in matching,
     * so only the action and the id must agree.
     */
    fun cancelNotification(context: Context, challenge: Challenge) {
        val action = when (challenge.resultType) {
            Challenge.ResultType.BINARY -> ACTION_SHOW_NOTIFICATION
            else -> ACTION_SHOW_NOTIFICATION_WITH_NUMBER
        }
        val pendingIntent = getPendingIntentWith(action, context, challenge.id, challenge.title)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Dismisses the posted reminder; the id is the same one showNotification passes to notify.
     */
    fun removeNotification(context: Context, challengeId: Long) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(challengeId.toInt())
    }

    /**
     * The No and Yes buttons send ACTION_FAILED_DAY and ACTION_SUCCESSFUL_DAY. They share a
     * request code, but their different actions keep them as distinct PendingIntents.
     */
    fun showNotification(context: Context, titleName: String, challengeId: Long) {
        showNotification(context, titleName, challengeId) { builder ->
            builder.addAction(
                R.drawable.ic_launcher,
                context.getString(R.string.no),
                getPendingIntentWith(ACTION_FAILED_DAY, context, challengeId)
            )
            builder.addAction(
                R.drawable.ic_launcher,
                context.getString(R.string.yes),
                getPendingIntentWith(ACTION_SUCCESSFUL_DAY, context, challengeId)
            )

        }
    }

    /**
     * A single button that sends ACTION_SET_NUMBER; setAlarmClock picks this path for any
     * resultType other than BINARY.
     */
    fun showNotificationWithNumber(context: Context, titleName: String, challengeId: Long) {
        showNotification(context, titleName, challengeId) { builder ->
            builder.addAction(
                R.drawable.ic_launcher,
                context.getString(R.string.add_number),
                getPendingIntentWith(ACTION_SET_NUMBER, context, challengeId)
            )
        }
    }

    private fun showNotification(
        context: Context,
        titleName: String,
        challengeId: Long,
        function: (NotificationCompat.Builder) -> Unit
    ) {
        val intent = Intent(ACTION_OPEN_VIEW).apply {
            setClass(context, NotificationBroadcastReceiver::class.java)
            putExtra(CHALLENGE_ID, challengeId)
        }

        // The challenge's id as request code keeps each notification's tap on its own challenge.
        val openViewPendingIntent = PendingIntent.getBroadcast(
            context, challengeId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(titleName)
            .setAutoCancel(true)
            .setContentText(context.getString(R.string.notification_text))
            .setContentIntent(openViewPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // The caller's buttons are added before build(), so they appear on the posted
        // notification.
        function(builder)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O on. Creating the channel on every call
        // keeps reusing the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                context.getString(R.string.notification_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(NOTIFICATION_CHANNEL)
        }
        // The challenge id, truncated to Int, is the notification id, so a new reminder for a
        // challenge replaces the one already shown. Ids outside the Int range wrap and can
        // collide.
        notificationManager.notify(challengeId.toInt(), builder.build())
        // isInitial defaults to false here, so the next alarm always lands on a later day.
        setNextNotification(context, challengeId)
    }

    /**
     * Builds a broadcast to the receiver that carries the id and the title. FLAG_UPDATE_CURRENT
     * refreshes the extras of a matching PendingIntent that already exists.
     */
    private fun getPendingIntentWith(
        action: String,
        context: Context,
        challengeId: Long,
        title: String = ""
    ): PendingIntent {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java)
        intent.action = action
        intent.putExtra(CHALLENGE_ID, challengeId)
        intent.putExtra(TITLE_ARGUMENT, title)
        return PendingIntent.getBroadcast(
            context,
            challengeId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
