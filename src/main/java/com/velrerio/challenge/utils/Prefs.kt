/*
 * Stores the challenge list filter choice in a private SharedPreferences file named after this
 * object's class, and reads ALL when nothing has been saved yet.
 */
package com.velrerio.challenge.utils

import android.content.Context
import android.content.SharedPreferences
import com.velrerio.challenge.App
import com.velrerio.challenge.flow.main.challenges.ChallengeListFragment

object Prefs {

    private const val FILTER_TYPE = "FILTER_TYPE"

    /**
     * Created when Prefs is first accessed, so App.instance must already be set by then.
     */
    private val sharedPreferences: SharedPreferences =
        App.instance.getSharedPreferences(this::class.java.simpleName, Context.MODE_PRIVATE)

    @ChallengeListFragment.FilterType
    var filterType: Int
        get() = sharedPreferences.getInt(FILTER_TYPE, ChallengeListFragment.FilterType.ALL)
        set(value) {
            sharedPreferences.saveValue(FILTER_TYPE, value)
        }
}
