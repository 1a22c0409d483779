package com.velrerio.challenge.data.models

import com.velrerio.challenge.data.persistence.models.challenge.score.Score

interface ChallengeModel {
    /**
     * Adds or removes a single score record for this challenge.
     */
    fun makeScore(score: Score)
    fun removeScore(score: Score)
}
