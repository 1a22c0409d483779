/*
 * Checks that a choice in the filter dialog is written to Prefs.filterType as its list index and
 * that the list reloads to match. titles reads the titles of the bound rows in adapter order, and
 * each loop step opens the dialog, checks its three labels, picks one and waits for the rows.
 */
package com.velrerio.challenge

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ListTest : AppTest() {

    @Test
    fun filterIsStoredAndReloadsList() {
        save(Challenge(title = "Run"))
        // Position 1 places the archived challenge after Run in the unfiltered list.
        save(Challenge(title = "Old", position = 1, state = Challenge.State.ARCHIVED))
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rlFeed)
        val titles = { (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() } }
        waitFor { titles() == listOf("Run", "Old") }

        // The indexes follow the labels All, Active and Archived; the loop ends on All, so the
        // last wait checks that both rows come back.
        for ((which, shown) in listOf(2 to listOf("Old"), 1 to listOf("Run"), 0 to listOf("Run", "Old"))) {
            shadowOf(activity).clickMenuItem(R.id.item_filter)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(listOf("All", "Active", "Archived"), (0..2).map { dialog.listView.adapter.getItem(it).toString() })
            shadowOf(dialog).clickOnItem(which)
            assertEquals(which, Prefs.filterType)
            waitFor { titles() == shown }
        }
    }
}
