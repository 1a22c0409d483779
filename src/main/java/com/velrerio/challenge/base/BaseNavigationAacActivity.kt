/*
 * Activity base for a navigation host. Back presses go first to the host's first child fragment,
 * and the up button navigates through the NavController found by navHostId.
 */
package com.velrerio.challenge.base

import androidx.navigation.findNavController

abstract class BaseNavigationAacActivity<T : BaseVM> : BaseAacActivity<T>() {

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(navHostId)
        // The host's first child fragment is treated as the current screen; a missing host or no
        // children yields null.
        val childFragment = fragment?.childFragmentManager?.fragments?.firstOrNull()
        // Only a true result stops the default back handling; every other case falls through to
        // super.
        if (childFragment is BackPressable && childFragment.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onSupportNavigateUp() = findNavController(navHostId).navigateUp()

    /**
     * View id used both to find the host fragment and to look up the NavController.
     */
    protected abstract val navHostId: Int
}
