/*
 * The Room table for challenges, in which every column has a default, so ChallengeEntity()
 * describes a new challenge with default colour, icon, schedule and notification time. The default
 * colour and picture are read from App resources when the object is constructed, so App.instance
 * must be ready before an entity is created with those defaults.
 */
package com.velrerio.challenge.data.persistence.models.challenge

import androidx.core.content.ContextCompat
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.velrerio.challenge.App
import com.velrerio.challenge.base.R
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.BaseEntity
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData

import java.util.Date

@Entity
data class ChallengeEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var title: String = "",
    var description: String = "",
    var color: Int = ContextCompat.getColor(App.instance, R.color.challenge_color_1),
    var picture: String = Challenge.DRAWABLE_ICON_PREFIX +
            App.instance.resources.getResourceName(R.drawable.ic_challenge_icon),
    @Challenge.ResultType var resultType: Int = Challenge.ResultType.BINARY,
    var category: Int = 0,
    var subcategory: Int = 0,
    var trackingDays: Int = Challenge.Week.FULL_WEEK,
    var notificationTime: Long = Challenge.DEFAULT_NOTIFICATION_TIME,
    var createdAt: Date = Date(),
    var updatedAt: Date? = Date(),
    var state: Int = Challenge.State.ACTIVE,
    var resultTypeNumberData: ResultTypeNumberData? = null,
    var position: Int = 0
) : BaseEntity {

    override fun toString(): String {
        return "ChallengeEntity(id=$id, title='$title', description='$description', color=$color, " +
                "picture='$picture', resultType=$resultType, category=$category, subcategory=$subcategory, " +
                "trackingDays=$trackingDays, notificationTime=$notificationTime, createdAt=$createdAt, " +
                "updatedAt=$updatedAt, state=$state, resultTypeNumberData=$resultTypeNumberData)"
    }
}
