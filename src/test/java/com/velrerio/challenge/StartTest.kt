package com.velrerio.challenge

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.velrerio.challenge.flow.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun launcherShowsEmptyChallengeList() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        waitFor { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.challenge_list_title),
            activity.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
