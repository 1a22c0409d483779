/*
 * Lets the challenge list ask its host to open the chosen challenge.
 */
package com.velrerio.challenge.flow.main.challenges

import com.velrerio.challenge.data.models.Challenge

interface ChallengeListCallback {

    fun openChallenge(challenge: Challenge)
}
