/*
 * Exercises the challenge details screen of MainActivity under Robolectric through its toolbar
 * menu: editing, deleting and unarchiving, plus recreating the activity. Each test stores a
 * challenge with save, then starts the activity with that challenge as the EXTRA_CHALLENGE extra.
 * It then presses menu items and answers dialogs, and checks the navigation destination, the
 * alarms in the shadow AlarmManager and the rows read back from the database. The helpers open,
 * menu, destination, answerDialog and stored are shared by the tests, and stored runs its query on
 * a joined thread so the test thread gets the rows synchronously.
 */
package com.velrerio.challenge

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation.findNavController
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.AppDatabase
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.details.ChallengeDetailViewModel
import com.velrerio.challenge.notifications.NotificationsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import kotlin.concurrent.thread

class DetailsMenuTest : AppTest() {

    @Test
    fun editUpdatesSameChallengeAndReturnsToDetails() {
        // With no reminder time stored, the edit screen falls back to the time it shows, which the
        // alarm check below relies on.
        val challenge = save(Challenge(title = "Read", notificationTime = Challenge.NOTIFICATION_TIME_UNSET))
        val activity = open(challenge)
        // An active challenge shows Edit and hides Unarchive; the archived test checks the
        // reverse.
        assertTrue(activity.menu().findItem(R.id.item_edit).isVisible)
        assertFalse(activity.menu().findItem(R.id.item_unarchive).isVisible)

        // performIdentifierAction on the toolbar's menu runs the same handler a tap on the item
        // would.
        activity.menu().performIdentifierAction(R.id.item_edit, 0)
        waitFor { activity.destination() == R.id.editChallengeFragment }
        val title = activity.findViewById<EditText>(R.id.etTitle)
        assertEquals("Read", title.text.toString())
        title.setText("Read more")
        // Reminders switched on with no time picked remind at the 20:00 shown.
        activity.findViewById<View>(R.id.scShowNotifications).performClick()
        activity.findViewById<View>(R.id.fabNextStep).performClick()
        // The save item is clicked through the activity's options menu by the shadow, not through
        // the toolbar menu used above.
        shadowOf(activity).clickMenuItem(R.id.item_save)

        waitFor { activity.destination() == R.id.challengeDetails }
        val toolbarLayout = activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        // The title is polled rather than read once, since it may still be the old one when the
        // destination first switches.
        waitFor { toolbarLayout.title == "Read more" }
        // A single row with the same id shows the edit updated the stored challenge instead of
        // inserting a new one.
        assertEquals(listOf(Triple(challenge.id, "Read more", Challenge.State.ACTIVE)), stored())
        val alarms = shadowOf(App.instance.getSystemService(AlarmManager::class.java))
        waitFor { alarms.scheduledAlarms.size == 1 }
        // The alarm's trigger time is read in the default time zone, so 20:00 local is what the
        // assertion expects.
        val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms[0].triggerAtMs }
        assertEquals(listOf(20, 0), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))

        // Back on the details, an alert of its view model shows once.
        val details = activity.shownFragment()
        // Counting the dialogs first makes the assertion check for exactly one new dialog, not for
        // any dialog at all.
        val shown = ShadowDialog.getShownDialogs().size
        // A provider owned by the details fragment reaches the view model that the shown fragment
        // observes, so setting alertMessage should open the dialog.
        ViewModelProvider(details).get(ChallengeDetailViewModel::class.java).alertMessage.value = "Saved"
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun recreatedDetailsStayOneScreenAboveTheList() {
        val intent = Intent(App.instance, MainActivity::class.java).putExtra("EXTRA_CHALLENGE", save(Challenge(title = "Read")))
        // recreate() tears the activity down and rebuilds it from saved state, so the back stack
        // must survive that round trip.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().recreate()
        waitFor { controller.get().destination() == R.id.challengeDetails }
        // One pop has to land on the list, so details were restored directly above challengeList
        // and not over a duplicate or an empty stack.
        findNavController(controller.get(), R.id.nav_host_fragment).popBackStack()
        assertEquals(R.id.challengeList, controller.get().destination())
    }

    @Test
    fun deleteAsksThenCancelsReminderDeletesAndCloses() {
        val challenge = save(Challenge(title = "Read"))
        val alarms = shadowOf(App.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The reminder is scheduled up front so that the delete has an alarm to cancel.
        NotificationsUtils.periodicalShowNotification(App.instance, challenge, challenge.id)
        waitFor { alarms.scheduledAlarms.size == 1 }
        val activity = open(challenge)

        activity.menu().performIdentifierAction(R.id.item_delete, 0)
        // Choosing the negative answer must leave the screen and the row untouched.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(R.id.challengeDetails, activity.destination())
        assertEquals(1, stored().size)

        activity.menu().performIdentifierAction(R.id.item_delete, 0)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { activity.destination() == R.id.challengeList }
        // single fails if the cancel broadcast was sent zero times or more than once.
        val cancel = shadowOf(App.instance).broadcastIntents.single { it.action == "cancel_notification" }
        assertEquals(challenge.id, cancel.getParcelableExtra<Challenge>("challenge")!!.id)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(stored().isEmpty())
    }

    @Test
    fun archivedChallengeMenuUnarchivesAndCloses() {
        val challenge = save(Challenge(title = "Read", state = Challenge.State.ARCHIVED))
        val activity = open(challenge)
        // The archived state is checked through the background colour of bgChallenge.
        assertEquals(ContextCompat.getColor(activity, R.color.archived_color),
            (activity.findViewById<View>(R.id.bgChallenge).background as ColorDrawable).color)
        assertFalse(activity.menu().findItem(R.id.item_edit).isVisible)
        assertTrue(activity.menu().findItem(R.id.item_unarchive).isVisible)

        // Unarchiving returns to the list and stores the challenge as ACTIVE with its title kept.
        activity.menu().performIdentifierAction(R.id.item_unarchive, 0)
        waitFor { activity.destination() == R.id.challengeList }
        assertEquals(listOf(Triple(challenge.id, "Read", Challenge.State.ACTIVE)), stored())
    }

    /** Opens the details as the reminder's open_view does: MainActivity started with the challenge. */
    private fun open(challenge: Challenge): MainActivity {
        val intent = Intent(App.instance, MainActivity::class.java).putExtra("EXTRA_CHALLENGE", challenge)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Safe calls are used because the details views may not exist yet; text in tvSuccessRate
        // is taken as the sign that the details are bound.
        waitFor { activity.findViewById<TextView>(R.id.tvSuccessRate)?.text?.isNotEmpty() == true }
        return activity
    }

    /**
     * The details menu items live on the toolbar's own menu, so they are looked up there.
     */
    private fun MainActivity.menu(): Menu = findViewById<Toolbar>(R.id.toolbar).menu

    /**
     * This is null while the nav controller has no current destination.
     */
    private fun MainActivity.destination() = findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    private fun answerDialog(button: Int) {
        // Waiting for the dialog to close afterwards keeps the next step from seeing the dialog it
        // has just answered.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true }
    }

    /** The stored challenges as (id, title, state). */
    private fun stored(): List<Triple<Long, String, Int>> {
        var rows = emptyList<Triple<Long, String, Int>>()
        // The query runs on its own thread, and join makes the rows assigned inside it visible to
        // the caller.
        thread {
            AppDatabase.database.query("SELECT id, title, state FROM ChallengeEntity", null).use { c ->
                rows = generateSequence { if (c.moveToNext()) Triple(c.getLong(0), c.getString(1), c.getInt(2)) else null }.toList()
            }
        }.join()
        // generateSequence stops at the first null, that is once the cursor is exhausted, and use
        // then closes the cursor.
        return rows
    }
}
