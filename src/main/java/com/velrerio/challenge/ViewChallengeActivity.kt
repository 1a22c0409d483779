/*
 * Shows a ChallengeDetailFragment for a new, default-built Challenge inside its layout, and acts
 * as the callback object that the fragment's interface describes.
 */
package com.velrerio.challenge

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.details.ChallengeDetailFragment
import com.velrerio.challenge.flow.main.details.ViewChallengeDetailsCallback
import com.velrerio.challenge.utils.runIfNull
import com.velrerio.challenge.viewchallenge.R

class ViewChallengeActivity : AppCompatActivity(), ViewChallengeDetailsCallback {
    override fun openEditChallengeScreen(challenge: Challenge) {
    }

    override fun goBack() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_challenge)
        // Only add the fragment on a fresh start; after recreation the fragment manager restores it
        savedInstanceState.runIfNull {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Replace removes any fragment already in fContainer before adding the new one.
            fragmentTransaction.replace(R.id.fContainer, ChallengeDetailFragment.newInstance(Challenge()))
            // Commit only schedules the transaction; the fragment is attached later on the main
            // thread, not before this line returns.
            fragmentTransaction.commit()
        }
    }
}
