/*
 * Maps score rows to and from the Score model, copying the same six fields in each direction,
 * including serverId and the owning challengeId.
 */
package com.velrerio.challenge.data.persistence.converters

import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreEntity

class ScoreEntityConverter : BaseEntityConverter<Score, ScoreEntity>() {


    /**
     * Keeps challengeId and date intact, since the today query in ChallengeDao joins scores to
     * challenges on exactly these two fields.
     */
    override fun modelToEntity(model: Score): ScoreEntity {
        return ScoreEntity(
            id = model.id,
            serverId = model.serverId,
            date = model.date,
            createdAt = model.createdAt,
            result = model.result,
            challengeId = model.challengeId
        )
    }

    override fun entityToModel(entity: ScoreEntity): Score {
        return Score(
            id = entity.id,
            serverId = entity.serverId,
            date = entity.date,
            createdAt = entity.createdAt,
            result = entity.result,
            challengeId = entity.challengeId
        )
    }
}
