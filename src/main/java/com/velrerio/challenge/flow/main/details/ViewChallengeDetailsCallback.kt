/*
 * Two callbacks a details screen calls: open the editor for a challenge, or go back.
 */
package com.velrerio.challenge.flow.main.details

import com.velrerio.challenge.data.models.Challenge

interface ViewChallengeDetailsCallback {

    fun openEditChallengeScreen(challenge: Challenge)

    fun goBack()
}
