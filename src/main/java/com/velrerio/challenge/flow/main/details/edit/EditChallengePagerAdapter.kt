/*
 * Supplies the editor's two pages: basic info at position 0 and tracking at any other position.
 * Both are built from the same challenge, which may be null. Titles come from string resources
 * through the application instance.
 */
package com.velrerio.challenge.flow.main.details.edit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velrerio.challenge.App
import com.velrerio.challenge.R
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.details.edit.info.EditChallengeInfoFragment
import com.velrerio.challenge.flow.main.details.edit.tracking.EditChallengeTrackingFragment

class EditChallengePagerAdapter(
        fm: FragmentManager,
        val challenge: Challenge?
) : FragmentPagerAdapter(fm) {

    companion object {
        /**
         * Page count. getItem and getPageTitle treat every position other than 0 as the tracking
         * page.
         */
        const val EDIT_CHALLENGE_PAGES = 2
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> EditChallengeInfoFragment.newInstance(challenge)
            else -> EditChallengeTrackingFragment.newInstance(challenge)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return App.instance.getString(if (position == 0) R.string.base_info else R.string.tracking)
    }

    override fun getCount(): Int = EDIT_CHALLENGE_PAGES
}
