package com.velrerio.challenge

import android.os.Looper
import androidx.fragment.app.Fragment
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.AppDatabase
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.data.providers.ScoreProvider
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.utils.Prefs
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.kodein.di.generic.instance
import kotlin.concurrent.thread

/**
 * Base of the app's tests: the application is the manifest's App. The database and Prefs are
 * statics that outlive one test, so each test starts from empty tables and the default filter.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetState() {
        thread { AppDatabase.database.clearAllTables() }.join()
        Prefs.filterType = 0
    }

    val challenges: ChallengeProvider by App.kodein.instance()
    val scores: ScoreProvider by App.kodein.instance()

    /** Stores [challenge] as the app does, off the main thread, and returns it with its id. */
    fun save(challenge: Challenge): Challenge {
        thread { challenge.id = challenges.saveItem(challenge) }.join()
        return challenge
    }

    /** The screen that the nav host shows. */
    fun MainActivity.shownFragment(): Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** Runs the main looper until [done] holds; Room and the view models work on other threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }
}
