/*
 * Callbacks the edit pages call on their host, EditChallengeFragment: save a challenge, or switch
 * between the two steps.
 */
package com.velrerio.challenge.flow.main.details.edit

import com.velrerio.challenge.data.models.Challenge

interface EditChallengeCallbacks {

    fun saveChallenge(challengeToSave: Challenge)

    fun showTrackingInfoStep()

    fun showBasicInfoStep()

}
