package com.velrerio.challenge

import android.os.Looper
import com.velrerio.challenge.data.persistence.AppDatabase
import com.velrerio.challenge.utils.Prefs
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
