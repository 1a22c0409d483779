/*
 * Pairs a challenge with its optional score, which stays null until a score is set.
 */
package com.velrerio.challenge.data.models

import com.velrerio.challenge.data.persistence.models.challenge.score.Score

data class ChallengeToday(
    val challenge: Challenge,
    var score: Score? = null
)
