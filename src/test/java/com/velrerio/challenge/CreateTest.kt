/*
 * Walks the create-challenge flow on a real MainActivity and database. The list's fab opens the
 * category screen, and a category row or that screen's fab opens the two-page editor. The save
 * menu item validates the input, stores the challenge and returns to the list. The first test
 * checks how a category prefills both pages and what the saved row and its reminder alarm hold.
 * The second checks the mandatory-field errors and a failed insert.
 */
package com.velrerio.challenge

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.AppDatabase
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.details.edit.EditChallengeViewModel
import com.velrerio.challenge.notifications.NotificationsUtils
import com.velrerio.challenge.widgets.WeekSelector
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CreateTest : AppTest() {

    private val activity by lazy { Robolectric.setupActivity(MainActivity::class.java) }
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun destination() = findNavController(activity, R.id.nav_host_fragment).currentDestination?.id
    /**
     * createdFromResId is the drawable resource the icon was loaded from, so the checks compare
     * drawable ids, not pixels.
     */
    private fun iconRes() = shadowOf(v<ImageView>(R.id.ivChallengeIcon).drawable).createdFromResId

    /** Taps a row of the recycler view [list] once it is laid out. */
    private fun tapRow(list: Int, position: Int) {
        waitFor { v<RecyclerView>(list).findViewHolderForAdapterPosition(position) != null }
        v<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun openCategories(): View {
        v<View>(R.id.fabEdit).performClick()
        waitFor { destination() == R.id.createChallengeChooseCategory && v<View>(R.id.rvCategories) != null }
        // Advances the main looper clock by one second so that animations started on the new
        // screen reach their end values before they are asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The parent is the view whose visibility and background the first test checks.
        return v<View>(R.id.rvCategories).parent as View
    }

    private fun saveFromMenu(): List<Challenge> {
        shadowOf(activity).clickMenuItem(R.id.item_save)
        waitFor { destination() == R.id.challengeList && v<View>(R.id.rlFeed) != null }
        val stored = challenges.loadLD()
        val observer = Observer<List<Challenge>> {}
        // Room's LiveData runs its query only while observed, so a no-op observer stays attached
        // until a value arrives and is then removed.
        stored.observeForever(observer)
        waitFor { stored.value != null }
        stored.removeObserver(observer)
        return stored.value!!
    }

    @Test
    fun categoryRowOpensPrefilledEditorAndSaveStoresIt() {
        // The categories screen is revealed: shown, its background animated to white
        val categories = openCategories()
        assertEquals(View.VISIBLE, categories.visibility)
        assertEquals(Color.WHITE, (categories.background as ColorDrawable).color)

        // Row 3 of the categories is the jogging category, as the title and icon checks below
        // confirm.
        tapRow(R.id.rvCategories, 3)
        waitFor { destination() == R.id.editChallengeFragment && v<View>(R.id.etTitle) != null }
        assertEquals(activity.getString(R.string.category_jogging), text(R.id.etTitle))
        assertEquals(R.drawable.ic_challenge_icon_jogging, iconRes())

        v<EditText>(R.id.etTitle).setText("Jog")
        v<EditText>(R.id.etDescription).setText("daily")
        v<View>(R.id.rbColor3).performClick()
        v<View>(R.id.ivChallengeIcon).performClick()
        tapRow(R.id.rvIcons, 2)
        assertEquals(R.drawable.ic_challenge_icon_gym, iconRes())
        assertTrue(v<SwitchCompat>(R.id.scShowNotifications).isChecked && shown(R.id.bNotificationTime))
        // The dialog is set to 7:30 and committed with its positive button, which is stored below
        // as 7 × 3,600,000 + 30 × 60,000 = 27,000,000 ms.
        v<View>(R.id.bNotificationTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        v<View>(R.id.fabNextStep).performClick()
        assertEquals(1, v<ViewPager>(R.id.vpPager).currentItem)
        // Tracking step prefilled from the category: Tue, Thu, Sat; 30 minutes of running at least
        assertTrue(!v<SwitchCompat>(R.id.scEveryDay).isChecked && shown(R.id.weekSelector))
        // Days are bits with Monday as 1, so Tue, Thu and Sat give 2 + 8 + 32 = 42. The Monday
        // click below adds 1, which gives the stored 43.
        assertEquals(42, v<WeekSelector>(R.id.weekSelector).checkedDaysMask)
        // The number container shows while swResultType is off, and in this state the stored
        // resultType is 1.
        assertTrue(!v<SwitchCompat>(R.id.swResultType).isChecked && shown(R.id.clResultTypeNumberContainer))
        assertEquals(listOf("was running", "30.0", "minutes"), listOf(R.id.etTask, R.id.etNumber, R.id.etSubject).map(::text))
        // Spinner position 1 is stored as condition 1 of ResultTypeNumberData.
        assertEquals(1, v<Spinner>(R.id.spCondition).selectedItemPosition)
        v<View>(R.id.cbMonday).performClick()
        v<EditText>(R.id.etNumber).setText("40")

        // single() also shows that one save makes exactly one row. The expected picture is built
        // through Challenge.setResourcePicture, so it matches however the model encodes a
        // resource.
        val c = saveFromMenu().single()
        assertEquals(listOf("Jog", "daily", activity.getColor(R.color.challenge_color_3),
            Challenge().setResourcePicture(R.drawable.ic_challenge_icon_gym).picture, 27000000L, 43, 1,
            ResultTypeNumberData("was running", 40.0, "minutes", 1)),
            listOf(c.title, c.description, c.color, c.picture, c.notificationTime, c.trackingDays, c.resultType,
                c.resultTypeNumberData))
        waitFor { alarms.isNotEmpty() }
        val alarm = alarms.single()
        // triggerAtMs is read in the default time zone, and only the hour and minute are compared,
        // not the date.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(7, 30), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        // The alarm's PendingIntent must carry the new row's id under CHALLENGE_ID; 0 is what
        // getLongExtra returns when the extra is absent.
        assertEquals(c.id, shadowOf(alarm.operation).savedIntent.getLongExtra(NotificationsUtils.CHALLENGE_ID, 0))
        waitFor { v<RecyclerView>(R.id.rlFeed).findViewHolderForAdapterPosition(0)?.itemView
            ?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Jog" }
    }

    @Test
    fun blankEditorRequiresTitleDaysAndNumberFields() {
        openCategories()
        v<View>(R.id.fabEdit).performClick()
        waitFor { v<View>(R.id.etTitle) != null }
        assertEquals("", text(R.id.etTitle))
        v<View>(R.id.fabNextStep).performClick()
        assertEquals(activity.getString(R.string.field_is_mandatory), v<TextInputLayout>(R.id.tilTitle).error)
        assertEquals(0, v<ViewPager>(R.id.vpPager).currentItem)

        v<EditText>(R.id.etTitle).setText("Read")
        // Notifications start on, so this click turns them off and hides the time button, and the
        // stored notificationTime becomes -1.
        v<View>(R.id.scShowNotifications).performClick()
        assertTrue(!shown(R.id.bNotificationTime))
        v<View>(R.id.fabNextStep).performClick()
        assertEquals(1, v<ViewPager>(R.id.vpPager).currentItem)
        // Both views start hidden in a blank editor, and the scEveryDay and swResultType clicks
        // below show them.
        assertTrue(!shown(R.id.weekSelector) && !shown(R.id.clResultTypeNumberContainer))

        // Not every day, no day picked; a number result with only its task
        v<View>(R.id.scEveryDay).performClick()
        // Each day box starts checked, so clicking all seven leaves none. The later Friday click
        // then yields the stored mask 16.
        listOf(R.id.cbMonday, R.id.cbTuesday, R.id.cbWednesday, R.id.cbThursday, R.id.cbFriday, R.id.cbSaturday,
            R.id.cbSunday).forEach { v<View>(it).performClick() }
        v<View>(R.id.swResultType).performClick()
        v<EditText>(R.id.etTask).setText("read")
        shadowOf(activity).clickMenuItem(R.id.item_save)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(R.id.tvTrackingDaysError) && shown(R.id.tvResultNumberError))
        assertEquals(R.id.editChallengeFragment, destination())

        // A number field holding only a point is no number.
        v<View>(R.id.cbFriday).performClick()
        v<EditText>(R.id.etNumber).setText(".")
        v<EditText>(R.id.etSubject).setText("pages")
        shadowOf(activity).clickMenuItem(R.id.item_save)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!shown(R.id.tvTrackingDaysError) && shown(R.id.tvResultNumberError))
        assertEquals(R.id.editChallengeFragment, destination())

        v<EditText>(R.id.etNumber).setText("20")
        // Both errors clear as the fields change, before any further save.
        assertTrue(!shown(R.id.tvTrackingDaysError) && !shown(R.id.tvResultNumberError))
        // A failed save leaves the editor open with its error posted.
        val db = AppDatabase.database.openHelper.writableDatabase
        // A TEMP trigger that aborts every insert into ChallengeEntity makes the next save fail
        // inside SQLite. It exists only on this connection.
        db.execSQL("CREATE TEMP TRIGGER full BEFORE INSERT ON ChallengeEntity BEGIN SELECT RAISE(ABORT, 'disk full'); END")
        try {
            shadowOf(activity).clickMenuItem(R.id.item_save)
            val editor = activity.shownFragment()
            // Reads the view model from a ViewModelProvider over the editor fragment. The wait
            // ends once saveChallengeLiveData holds any value.
            waitFor { ViewModelProvider(editor).get(EditChallengeViewModel::class.java).saveChallengeLiveData.value != null }
            assertEquals(R.id.editChallengeFragment, destination())
        } finally {
            // The trigger is dropped in finally so that the last save below can insert even if the
            // wait fails.
            db.execSQL("DROP TRIGGER IF EXISTS full")
        }
        val c = saveFromMenu().single()
        // Condition 0 is the spinner's untouched first position, and trackingDays 16 is Friday
        // alone.
        assertEquals(listOf("Read", -1L, 16, ResultTypeNumberData("read", 20.0, "pages", 0)),
            listOf(c.title, c.notificationTime, c.trackingDays, c.resultTypeNumberData))
        assertEquals(0, alarms.size)
    }
}
