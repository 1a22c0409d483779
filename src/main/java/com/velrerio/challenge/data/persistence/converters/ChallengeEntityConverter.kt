/*
 * Maps challenge rows to and from the Challenge model by assigning each field directly, without
 * transforming any value. A column added to ChallengeEntity has to be copied in both methods to
 * survive a round trip.
 */
package com.velrerio.challenge.data.persistence.converters

import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeEntity

class ChallengeEntityConverter : BaseEntityConverter<Challenge, ChallengeEntity>() {

    /**
     * Also backs entitiesToModels, which maps the lists of rows loaded through ChallengeDao into
     * models one by one.
     */
    override fun entityToModel(entity: ChallengeEntity): Challenge {
        return Challenge(
            id = entity.id,
            title = entity.title,
            description = entity.description,
            color = entity.color,
            picture = entity.picture,
            resultType = entity.resultType,
            category = entity.category,
            subcategory = entity.subcategory,
            trackingDays = entity.trackingDays,
            notificationTime = entity.notificationTime,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            resultTypeNumberData = entity.resultTypeNumberData,
            state = entity.state,
            position = entity.position
        )
    }

    /**
     * Carries the id across, so passing the result to insertOrReplace overwrites the row with that
     * id. An id of 0 lets Room generate a new key, because the key is autoGenerate.
     */
    override fun modelToEntity(model: Challenge): ChallengeEntity {
        return ChallengeEntity(
            id = model.id,
            title = model.title,
            description =  model.description,
            color =  model.color,
            picture =  model.picture,
            resultType =  model.resultType,
            category =  model.category,
            subcategory =  model.subcategory,
            trackingDays =  model.trackingDays,
            notificationTime =  model.notificationTime,
            createdAt =  model.createdAt,
            updatedAt =  model.updatedAt,
            resultTypeNumberData =  model.resultTypeNumberData,
            state =  model.state,
            position = model.position
        )
    }
}
