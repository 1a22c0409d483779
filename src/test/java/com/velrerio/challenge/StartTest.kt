/*
 * Launches MainActivity and checks the challenge list screen. It starts with the empty view and
 * the list title in the toolbar. Once two challenges are stored, the empty view hides and rows
 * show title, icon and foreground colour in position order.
 */
package com.velrerio.challenge

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launcherShowsChallengeList() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Storage starts empty, so the empty view appears once loading finishes.
        waitFor { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.challenge_list_title),
            activity.findViewById<Toolbar>(R.id.toolbar).title)

        // Stored challenges replace the empty view: title, icon, white when active, grey when archived
        save(Challenge(title = "Run").setResourcePicture(R.drawable.ic_challenge_icon_jogging))
        // Position 1 puts this row second; archived state gives it the grey foreground.
        save(Challenge(title = "Old", position = 1, state = Challenge.State.ARCHIVED))
        val list = activity.findViewById<RecyclerView>(R.id.rlFeed)
        // Waits until both items are counted and the second row is laid out, so both view holders
        // exist.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(listOf("Run", "Old"), rows.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        // The row without a set picture shows ic_challenge_icon.
        assertEquals(listOf(R.drawable.ic_challenge_icon_jogging, R.drawable.ic_challenge_icon),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.ivChallengeIcon).drawable).createdFromResId })
        assertEquals(listOf(Color.WHITE, activity.getColor(R.color.archived_color)),
            rows.map { (it.findViewById<View>(R.id.flForeground).background as ColorDrawable).color })
    }
}
