/*
 * Tests the challenge list's gestures by calling SwipeChallengeCallback directly on laid-out
 * holders instead of simulating touches. Each test sets Prefs.filterType and saves rows. launch()
 * then starts MainActivity, waits for the expected titles and wraps the list fragment in a new
 * callback. stored() confirms what each gesture wrote to the database.
 */
package com.velrerio.challenge

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.challenges.ChallengeListFragment.FilterType
import com.velrerio.challenge.flow.main.challenges.SwipeChallengeCallback
import com.velrerio.challenge.flow.main.challenges.SwipeItemCallback
import com.velrerio.challenge.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import kotlin.concurrent.thread

class ArchiveReorderTest : AppTest() {

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView
    private lateinit var callback: SwipeChallengeCallback

    @Test
    fun swipeArchivesWithUndoAndDragSavesOrder() {
        Prefs.filterType = FilterType.ACTIVE
        // Positions 0, 1 and 2 give the order A, B, C, and ids[i] holds each title's generated id.
        val ids = listOf("A", "B", "C").mapIndexed { i, t -> save(Challenge(title = t, position = i)).id }
        launch(listOf("A", "B", "C"))

        assertEquals(makeMovementFlags(UP_DOWN, ItemTouchHelper.START or ItemTouchHelper.END), flags(1))
        callback.onSwiped(row(1), ItemTouchHelper.START)
        // This is asserted without waiting, because the row leaves the list before the archive is
        // written.
        assertEquals(listOf("A", "C"), titles())
        // Waits for the ARCHIVED write to land while the list still keeps B out.
        waitFor { state(ids[1]) == Challenge.State.ARCHIVED && titles() == listOf("A", "C") }
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { state(ids[1]) == Challenge.State.ACTIVE && titles() == listOf("A", "B", "C") }

        callback.onMove(list, row(0), row(2))
        assertEquals(listOf("B", "C", "A"), titles())
        // ids are in the order A, B, C, so stored positions 2, 0, 1 put B first, C second and A
        // last.
        waitFor { ids.map { stored(it).position } == listOf(2, 0, 1) }
        launch(listOf("B", "C", "A"))
    }

    @Test
    fun archivedRowDoesNotSwipe() {
        Prefs.filterType = FilterType.ARCHIVED
        save(Challenge(title = "Old", state = Challenge.State.ARCHIVED))
        launch(listOf("Old"))
        assertEquals(makeMovementFlags(UP_DOWN, 0), flags(0))
    }

    /** Starts the list and waits for [rows]; the callback is the one the list's ItemTouchHelper gets. */
    private fun launch(rows: List<String>) {
        activity = Robolectric.setupActivity(MainActivity::class.java)
        list = activity.findViewById(R.id.rlFeed)
        waitFor { titles() == rows }
        // single() requires the nav host to hold exactly one child fragment, the list, and the
        // cast requires that fragment to implement SwipeItemCallback.
        callback = SwipeChallengeCallback(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.single() as SwipeItemCallback)
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!

    private fun flags(position: Int) = callback.getMovementFlags(list, row(position))

    private fun titles(): List<String?> {
        // A forced measure and layout at 480 by 800 refreshes the holders so that positions match
        // the current data. A position without a holder reads as null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.adapter!!.itemCount)
            .map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() }
    }

    private fun stored(id: Long): Challenge {
        lateinit var challenge: Challenge
        // Room rejects queries on the main thread, so the read runs on a joined worker thread.
        thread { challenge = challenges.getItemById(id) }.join()
        return challenge
    }

    private fun state(id: Long) = stored(id).state

    private companion object {
        const val UP_DOWN = ItemTouchHelper.UP or ItemTouchHelper.DOWN
    }
}
