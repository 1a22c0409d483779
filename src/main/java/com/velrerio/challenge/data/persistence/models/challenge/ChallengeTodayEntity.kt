/*
 * Pairs a challenge row with its optional score row, both column sets flattened into one Room
 * query result.
 */
package com.velrerio.challenge.data.persistence.models.challenge

import androidx.room.Embedded
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreEntity

data class ChallengeTodayEntity(@Embedded val challenge: ChallengeEntity,
                                @Embedded val score: ScoreEntity?)
