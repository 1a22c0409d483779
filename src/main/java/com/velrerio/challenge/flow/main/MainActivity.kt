/*
 * Hosts the navigation graph and acts as both the list callback and the details callback, turning
 * each request into a NavController action on navHostId. A challenge reaches a destination as the
 * Parcelable argument under that destination's EXTRA_CHALLENGE key. Its view model carries no
 * state to observe.
 */
package com.velrerio.challenge.flow.main

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseNavigationAacActivity
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.challenges.ChallengeListCallback
import com.velrerio.challenge.flow.main.details.ChallengeDetailFragment
import com.velrerio.challenge.flow.main.details.ViewChallengeDetailsCallback
import com.velrerio.challenge.flow.main.details.edit.EditChallengeFragment

class MainActivity : BaseNavigationAacActivity<MainViewModel>(), ChallengeListCallback,
    ViewChallengeDetailsCallback {

    override val layoutId: Int = R.layout.activity_main
    override val navHostId: Int = R.id.nav_host_fragment

    /**
     * Empty because MainViewModel exposes no LiveData for this screen.
     */
    override val observeLiveData: (MainViewModel.() -> Unit) = { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A Challenge passed in the launching intent opens its details at once, reusing the same
        // key as the navigation argument; a recreated activity gets them back with its saved state.
        if (savedInstanceState == null) intent.getParcelableExtra<Challenge>(ChallengeDetailFragment.EXTRA_CHALLENGE)
            ?.let { openChallenge(it) }
    }

    /**
     * The details and edit screens each read the challenge from their own EXTRA_CHALLENGE key, so
     * the key must match the destination being opened.
     */
    override fun openChallenge(challenge: Challenge) {
        findNavController(navHostId)
            .navigate(R.id.challengeDetails, bundleOf(ChallengeDetailFragment.EXTRA_CHALLENGE to challenge))
    }

    override fun openEditChallengeScreen(challenge: Challenge) {
        findNavController(navHostId)
            .navigate(R.id.editChallenge, bundleOf(EditChallengeFragment.EXTRA_CHALLENGE to challenge))
    }

    /**
     * Leaves the current destination by popping one entry from the navigation back stack.
     */
    override fun goBack() {
        findNavController(navHostId).popBackStack()
    }
}
