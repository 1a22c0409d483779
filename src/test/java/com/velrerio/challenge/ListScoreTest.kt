/*
 * Scores challenges from the action icon of their list row and checks the success rule for number
 * results. A yes/no challenge steps through success, failed and no score with each click, while a
 * number challenge is scored or reset through a FluidSlider dialog. Each step waits for the icon's
 * colour filter to show the new state, then reads the stored scores through scoresOf on a joined
 * thread. icon lays the RecyclerView out at a fixed size, so that rows are bound before they are
 * searched by title.
 */
package com.velrerio.challenge

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ramotion.fluidslider.FluidSlider
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.challenges.ChallengeListFragment.FilterType
import com.velrerio.challenge.utils.Prefs
import com.velrerio.challenge.utils.color
import com.velrerio.challenge.utils.isResultSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

class ListScoreTest : AppTest() {

    @Test
    fun actionIconScoresBinaryCycleAndNumberThroughSlider() {
        // The ACTIVE filter shows both new challenges; position 1 puts Water after Read.
        Prefs.filterType = FilterType.ACTIVE
        val read = save(Challenge(title = "Read"))
        val water = save(Challenge(title = "Water", resultType = Challenge.ResultType.NUMBER, position = 1,
            resultTypeNumberData = ResultTypeNumberData("Drink", 8.0, "glasses", 1)))
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rlFeed)
        val none = activity.color(R.color.archived_color)
        val success = activity.color(R.color.success_color_list)
        val failed = activity.color(R.color.failed_color_list)

        // null stands for no stored score, when the icon falls back to the archived colour.
        for ((result, colour) in listOf(1 to success, 2 to failed, null to none)) {
            icon(list, "Read").performClick()
            waitFor { icon(list, "Read").colorFilter == PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP) }
            assertEquals(result, scoresOf(read.id).singleOrNull()?.result)
        }

        icon(list, "Water").performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val slider = ShadowDialog.getLatestDialog().findViewById<FluidSlider>(R.id.fluidSlider)
        // A fixed layout gives the slider a bar to map touch coordinates onto; x = 120 is the
        // middle of the 240-pixel width.
        slider.layout(0, 0, 240, 80)
        // The slider runs 0..60 (8 * 0.7 rounded, times ten); the bar's middle picks 30.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120f, 40f, 0))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.buttonOkay).performClick()
        waitFor { icon(list, "Water").colorFilter == PorterDuffColorFilter(success, PorterDuff.Mode.SRC_ATOP) }
        // The raw slider value is stored, and 30 passes the goal of 8 under condition 1.
        assertEquals(30, scoresOf(water.id).single().result)

        icon(list, "Water").performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.buttonReset).performClick()
        waitFor { icon(list, "Water").colorFilter == PorterDuffColorFilter(none, PorterDuff.Mode.SRC_ATOP) }
        assertTrue(scoresOf(water.id).isEmpty())
    }

    @Test
    fun numberScoreSucceedsByCondition() {
        // Against a goal of 8: condition 0 succeeds below the goal, 1 at or above it, 2 only on
        // exactly 8, and 3 fails for 8.
        fun ok(condition: Int, result: Int) = isResultSuccess(
            Challenge(resultTypeNumberData = ResultTypeNumberData("Drink", 8.0, "glasses", condition)), result)
        assertTrue(ok(0, 7) && ok(1, 8) && ok(1, 9) && ok(2, 8))
        assertFalse(ok(0, 8) || ok(1, 7) || ok(2, 7) || ok(2, 9) || ok(3, 8))
        // A challenge without number data does not count result 1 as a success here.
        assertFalse(isResultSuccess(Challenge(), 1))
    }

    private fun icon(list: RecyclerView, title: String): ImageView {
        // Without an exact measure and layout, no rows are bound and
        // findViewHolderForAdapterPosition returns null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Rows that are not bound are dropped, and single fails unless exactly one bound row has
        // the title.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .single { it.findViewById<TextView>(R.id.tvTitle).text == title }
            .findViewById(R.id.ivActionIcon)
    }

    private fun scoresOf(id: Long): List<Score> {
        var result = emptyList<Score>()
        thread { result = scores.loadItems(id) }.join()
        return result
    }
}
