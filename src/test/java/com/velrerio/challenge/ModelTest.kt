/*
 * Checks that Challenge survives a Parcel round trip and that each Category builds the challenge
 * it describes. The parcel test writes a challenge, rewinds and reads it back through CREATOR,
 * requiring an equal object and no unread bytes. The category test compares title, icon, result
 * type, tracking days and number data with the category's own fields and string resources.
 */
package com.velrerio.challenge

import android.os.Parcel
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.flow.main.details.edit.category.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

class ModelTest : AppTest() {

    @Test
    fun challengeSurvivesParcel() {
        // The first challenge sets every field, including a null updatedAt and number data; the
        // second sets only a title.
        val withGoal = Challenge(id = 5, title = "t", description = "d", color = 9, picture = "/photo.jpg",
            resultType = Challenge.ResultType.NUMBER, category = 1, subcategory = 2, trackingDays = 21,
            notificationTime = Challenge.NOTIFICATION_TIME_UNSET, createdAt = Date(1_500_000_000_123),
            updatedAt = null, state = Challenge.State.ARCHIVED, position = 3,
            resultTypeNumberData = ResultTypeNumberData("ate", 2.5, "fruits", 1))
        for (challenge in listOf(withGoal, Challenge(title = "plain"))) {
            val parcel = Parcel.obtain()
            challenge.writeToParcel(parcel, 0)
            // The position is rewound so the read starts at the first byte written.
            parcel.setDataPosition(0)
            assertEquals(challenge, Challenge.CREATOR.createFromParcel(parcel))
            // No data left means createFromParcel read exactly what writeToParcel wrote, no more
            // and no less.
            assertEquals(0, parcel.dataAvail())
            parcel.recycle()
        }
    }

    @Test
    fun everyCategoryPrefillsItsChallenge() {
        val app = App.instance
        for (category in Category.values()) {
            val challenge = category.toChallenge()
            assertEquals(app.getString(category.title), challenge.title)
            assertEquals(category.icon, challenge.getIconDrawableResource(app))
            assertEquals(category.resultType, challenge.resultType)
            assertEquals(category.trackingDays, challenge.trackingDays)
            // Only number categories carry number data, and it is built from the category's task,
            // subject, number and condition.
            if (category.resultType == Challenge.ResultType.NUMBER) {
                assertEquals(ResultTypeNumberData(app.getString(category.task), category.number,
                    app.getString(category.subject), category.condition), challenge.resultTypeNumberData)
            } else {
                assertNull(challenge.resultTypeNumberData)
            }
        }
    }
}
