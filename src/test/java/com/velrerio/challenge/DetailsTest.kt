/*
 * Checks what the challenge details screen shows: info texts, week selector, calendar colours, pie
 * chart and success rate, the number dialog, and ViewChallengeActivity. Native graphics mode lets
 * colorAt draw the calendar into a bitmap and read real pixels. Calendar taps are placed by cell,
 * which computes a day's centre from the month grid, and tapDay and tapArrow send ACTION_UP events
 * at those points. Scores are saved and read through scores on joined threads, and assertChart
 * polls the pie chart until it shows the expected slices.
 */
package com.velrerio.challenge

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.details.ChallengeDetailFragment
import com.velrerio.challenge.widgets.NumberPickerDialogFragment
import com.velrerio.challenge.widgets.WeekSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.WeekFields
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.min

/**
 * Without native rendering, draw in colorAt would not produce the calendar pixels that assertColor
 * compares.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailsTest : AppTest() {

    private val today = LocalDate.now()
    /**
     * The first of last month is always in the past and sits exactly one arrow press back from the
     * current month.
     */
    private val pastDay = today.minusMonths(1).withDayOfMonth(1)

    @Test
    fun rowOpensDetailsAndCalendarScoresPastDays() {
        // 9 * 3600000 ms is nine hours past midnight, which the screen shows as "09:00 AM".
        val challenge = save(Challenge(title = "Read", description = "Ten pages", notificationTime = 9 * 3600000L,
            trackingDays = Challenge.Week.MONDAY or Challenge.Week.FRIDAY))
        thread { scores.saveItem(Score(date = today.toString(), result = 1, challengeId = challenge.id)) }.join()
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rlFeed)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        waitFor { activity.text(R.id.tvSuccessRate).isNotEmpty() }

        assertEquals(R.id.challengeDetails, findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)
        assertEquals("Read", activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title)
        // The schedule text stays empty when the week selector is shown. Following the part-week
        // rule tested below, one success today against the two tracked days of this week gives 1 /
        // 2 = 50%.
        assertEquals(listOf("Description: Ten pages", "Result: Yes/No", "Reminder: 09:00 AM", "Schedule: ",
            "Success rate: 50%"), listOf(R.id.tvInfo, R.id.tvType, R.id.tvReminder, R.id.tvSchedule,
            R.id.tvSuccessRate).map { activity.text(it) })
        val week = activity.findViewById<WeekSelector>(R.id.weekSelectorView)
        assertEquals(View.VISIBLE, week.visibility)
        // 17 is the mask the selector reports for MONDAY or FRIDAY as stored on the challenge.
        assertEquals(17, week.checkedDaysMask)
        // On the details screen the days are only displayed and cannot be toggled.
        assertFalse(week.findViewById<CheckBox>(R.id.cbMonday).isEnabled)

        val calendar = activity.findViewById<MaterialCalendarView>(R.id.calendarView)
        val success = ContextCompat.getColor(activity, R.color.success_color)
        assertColor(success, calendar.colorAt(today))
        activity.assertChart("Success" to 1f)

        // The next month has no scores, so the chart is hidden; a tap on its first day must not
        // create a score, which the score map below confirms.
        calendar.tapArrow(next = true)
        activity.assertChart()
        calendar.tapDay(today.plusMonths(1).withDayOfMonth(1))
        // Two arrows back from next month reach last month, which has no scores yet.
        calendar.tapArrow(next = false)
        calendar.tapArrow(next = false)
        activity.assertChart()

        // Each tap on a past day moves it from success to failed to no score, matching results 1,
        // 2 and absent in the store.
        calendar.tapDay(pastDay)
        activity.assertChart("Success" to 1f)
        assertEquals(mapOf(today to 1, pastDay to 1), challengeScores(challenge.id))
        assertColor(success, calendar.colorAt(pastDay))
        calendar.tapDay(pastDay)
        activity.assertChart("Failed" to 1f)
        assertColor(ContextCompat.getColor(activity, R.color.failed_color), calendar.colorAt(pastDay))
        calendar.tapDay(pastDay)
        activity.assertChart()
        assertEquals(mapOf(today to 1), challengeScores(challenge.id))
    }

    @Test
    fun numberChallengeScoresDayThroughSliderDialog() {
        // A notificationTime of -1 is shown as "Reminder: Off".
        val challenge = save(Challenge(title = "Water", resultType = Challenge.ResultType.NUMBER, notificationTime = -1,
            resultTypeNumberData = ResultTypeNumberData("Drink", 8.0, "glasses", 1)))
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(App.instance, MainActivity::class.java).putExtra("EXTRA_CHALLENGE", challenge)).setup().get()
        waitFor { activity.text(R.id.tvSuccessRate).isNotEmpty() }
        assertEquals(listOf("Result: Number", "Reminder: Off", "Schedule: Every day"),
            listOf(R.id.tvType, R.id.tvReminder, R.id.tvSchedule).map { activity.text(it) })
        // Challenges without a week schedule hide the selector and read "Every day".
        assertEquals(View.GONE, activity.findViewById<View>(R.id.weekSelectorView).visibility)

        val calendar = activity.findViewById<MaterialCalendarView>(R.id.calendarView)
        calendar.tapArrow(next = false)
        calendar.tapDay(pastDay)
        // Okay stores the dialog's starting value, 8, which meets the goal of 8 under condition 1.
        activity.dialogButton(R.id.buttonOkay).performClick()
        activity.assertChart("Success" to 1f)
        assertEquals(mapOf(pastDay to 8), challengeScores(challenge.id))
        assertColor(ContextCompat.getColor(activity, R.color.success_color), calendar.colorAt(pastDay))

        calendar.tapDay(pastDay)
        // Reset deletes the day's score instead of storing a value.
        activity.dialogButton(R.id.buttonReset).performClick()
        activity.assertChart()
        assertEquals(emptyMap<LocalDate, Int>(), challengeScores(challenge.id))
    }

    @Test
    fun successRateCountsSuccessesUpToTodayOverDaysSinceFirstScore() {
        val yesNo = save(Challenge())
        val number = save(Challenge(resultType = Challenge.ResultType.NUMBER,
            resultTypeNumberData = ResultTypeNumberData(number = 5.0, condition = 0)))
        // With no scores the rate is 0.
        assertEquals(0, percents(yesNo))
        thread {
            listOf(-3 to 1, -1 to 2, 0 to 1, 1 to 1).forEach { (day, result) ->
                scores.saveItem(Score(date = today.plusDays(day.toLong()).toString(), result = result, challengeId = yesNo.id))
            }
            // The number challenge is scored over the two days from its first score to today.
            listOf(-1 to 7, 0 to 3).forEach { (day, result) ->
                scores.saveItem(Score(date = today.plusDays(day.toLong()).toString(), result = result, challengeId = number.id))
            }
        }.join()
        // Two successes over the four days from the first score to today; tomorrow's is left out.
        assertEquals(50, percents(yesNo))
        // Below 5 succeeds: 3 does, 7 does not.
        assertEquals(50, percents(number))
        // Part weeks expect the tracked days of each week spanned, across years: 53 weeks * 2 days.
        val partWeek = save(Challenge(trackingDays = Challenge.Week.MONDAY or Challenge.Week.FRIDAY))
        // Two successes over 53 * 2 = 106 expected days is 1.88%, so the expected 1 means the
        // percentage is truncated, not rounded.
        thread { listOf(364L, 360L).forEach { scores.saveItem(Score(date = today.minusDays(it).toString(), result = 1, challengeId = partWeek.id)) } }.join()
        assertEquals(1, percents(partWeek))
    }

    @Test
    fun viewChallengeActivityShowsDetailsOfDefaultChallenge() {
        // Started without extras, the activity shows a default challenge whose reminder reads
        // 08:00 PM.
        val activity = Robolectric.setupActivity(ViewChallengeActivity::class.java)
        waitFor { activity.text(R.id.tvSuccessRate).isNotEmpty() }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fContainer) is ChallengeDetailFragment)
        assertEquals("Reminder: 08:00 PM", activity.text(R.id.tvReminder))
    }

    private fun percents(challenge: Challenge): Int {
        var result = -1
        // result stays -1 only if the thread ends without assigning it.
        thread { result = challenge.getPercents(scores) }.join()
        return result
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun challengeScores(id: Long): Map<LocalDate, Int> {
        var result = emptyMap<LocalDate, Int>()
        // If a date has several scores, associate keeps the last one.
        thread { result = scores.loadItems(id).associate { LocalDate.parse(it.date) to it.result } }.join()
        return result
    }

    /** Waits for the pie chart to show [slices], or to be hidden when there are none. */
    private fun FragmentActivity.assertChart(vararg slices: Pair<String, Float>) {
        val chart = findViewById<PieChart>(R.id.pieChart)
        // Slices are compared as label and value pairs in order, so the same values in another
        // order fail the check.
        waitFor { chart.data!!.dataSet.entries.map { it.label to it.value } == slices.toList() }
        // The chart must be visible exactly when some slice is expected.
        assertEquals(slices.isNotEmpty(), chart.visibility == View.VISIBLE)
    }

    private fun FragmentActivity.dialogButton(id: Int): Button {
        // The picker is a child of one of the activity's fragments, so every top fragment's child
        // manager is searched; single fails if two pickers are open.
        waitFor { supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is NumberPickerDialogFragment } } }
        val dialog = supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<NumberPickerDialogFragment>().single()
        return dialog.requireView().findViewById(id)
    }

    /** The centre of [day]'s cell in the shown month: rows are header, weekday names, then weeks. */
    private fun MaterialCalendarView.cell(day: LocalDate): Pair<Float, Float> {
        val first = WeekFields.of(Locale.getDefault()).firstDayOfWeek.value
        // For example, with Monday first (1) and a month starting on Wednesday (3), the offset is
        // (3 - 1 + 7) % 7 = 2; day 10 gets index 11, which is column 4 and week row 1.
        val index = (day.withDayOfMonth(1).dayOfWeek.value - first + 7) % 7 + day.dayOfMonth - 1
        // Eight equal rows are assumed (header, weekday names and six weeks), so week row 1 is
        // centred at 3.5 * height / 8.
        return (index % 7 + 0.5f) * width / 7 to (index / 7 + 2.5f) * height / 8
    }

    private fun MaterialCalendarView.tap(x: Float, y: Float) {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        waitFor { true }
    }

    private fun MaterialCalendarView.tapDay(day: LocalDate) = cell(day).let { (x, y) -> tap(x, y) }

    /**
     * The arrows sit in the first and last columns of the header row, whose middle is height / 16.
     */
    private fun MaterialCalendarView.tapArrow(next: Boolean) = tap((if (next) 6.5f else 0.5f) * width / 7, height / 16f)

    /** The colour drawn inside [day]'s mark, left of its number. */
    private fun MaterialCalendarView.colorAt(day: LocalDate): Int {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        val (x, y) = cell(day)
        // The sample point is 35% of the smaller cell side left of the centre, which falls inside
        // the day's mark and not on its number.
        return bitmap.getPixel((x - min(width / 7f, height / 8f) * 0.35f).toInt(), y.toInt())
    }

    /**
     * Only the red, green and blue channels are compared, each within 7, and alpha is ignored; the
     * message shows the actual colour in hex.
     */
    private fun assertColor(expected: Int, actual: Int) = assertTrue("${Integer.toHexString(actual)}",
        listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) < 8 })
}
