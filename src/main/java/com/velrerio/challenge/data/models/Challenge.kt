/*
 * Models a challenge: its look, result type, tracked weekdays as a bit mask, daily reminder time
 * and active or archived state, plus a success percentage worked out from the scores a
 * ScoreProvider loads. Constructor defaults read the colour and icon through App.instance, so the
 * application must be initialised before a Challenge is built with defaults. The picture field
 * holds a prefixed drawable resource name, which is turned back into an id when needed, and any
 * picture without the prefix resolves to 0. Instances pass between components as a Parcelable
 * whose write order and read order must stay in step.
 */
package com.velrerio.challenge.data.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import com.velrerio.challenge.App
import com.velrerio.challenge.base.R
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.providers.ScoreProvider
import com.velrerio.challenge.utils.isResultSuccess
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.WeekFields

data class Challenge(
    var id: Long = 0L,
    var title: String = "",
    var description: String = "",
    var color: Int = ContextCompat.getColor(App.instance, R.color.challenge_color_1),
    var picture: String = DRAWABLE_ICON_PREFIX +
            App.instance.resources.getResourceName(R.drawable.ic_challenge_icon),
    @ResultType var resultType: Int = ResultType.BINARY,
    var category: Int = 0,
    var subcategory: Int = 0,
    var trackingDays: Int = Week.FULL_WEEK,
    var notificationTime: Long = DEFAULT_NOTIFICATION_TIME,
    var createdAt: Date = Date(),
    var updatedAt: Date? = Date(),
    var state: Int = State.ACTIVE,
    var resultTypeNumberData: ResultTypeNumberData? = null,
    var position: Int = 0
) : Parcelable, BaseModel {

    override fun getModelId(): Long = id

    /**
     * Only the default id of 0 counts as unsaved, and any other value, negative ones included,
     * reports saved.
     */
    override fun isSaved(): Boolean = id != 0L

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        State.ALL,
        State.ACTIVE,
        State.ARCHIVED
    )
    annotation class State {

        companion object {
            const val ALL = 3
            const val ACTIVE = 1
            const val ARCHIVED = 2
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        ResultType.BINARY,
        ResultType.NUMBER
    )
    annotation class ResultType {

        companion object {
            const val BINARY = 0
            const val NUMBER = 1
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        Week.EMPTY,
        Week.MONDAY,
        Week.TUESDAY,
        Week.WEDNESDAY,
        Week.THURSDAY,
        Week.FRIDAY,
        Week.SATURDAY,
        Week.SUNDAY,
        Week.FULL_WEEK
    )
    /**
     * Each weekday is one bit, so trackingDays combines days with bitwise OR. FULL_WEEK is 127,
     * which has all seven bits set, and EMPTY has none.
     */
    annotation class Week {

        companion object {
            const val EMPTY = 0
            const val MONDAY = 1
            const val TUESDAY = 1 shl 1
            const val WEDNESDAY = 1 shl 2
            const val THURSDAY = 1 shl 3
            const val FRIDAY = 1 shl 4
            const val SATURDAY = 1 shl 5
            const val SUNDAY = 1 shl 6
            const val FULL_WEEK = 127
        }
    }

    /**
     * Returns the share of days that have a successful score, as a whole percentage from 0 to 100.
     * Scores dated after today are ignored.
     */
    fun getPercents(provider: ScoreProvider): Int {
        var scoreSum = 0.0f
        // Starts at tomorrow so that every score up to and including today passes the isBefore
        // check, and the earliest date found becomes the start of the counted span.
        var lastScoreDate = LocalDate.now().atStartOfDay(ZoneOffset.UTC).plusDays(1).toLocalDate()
        var firstScoreDate = lastScoreDate

        for (score in provider.loadItems(id)) {
            val scoreDate = LocalDate.parse(score.date)
            if (scoreDate.isBefore(lastScoreDate)) {
                if (scoreDate.isBefore(firstScoreDate)) {
                    firstScoreDate = scoreDate
                }
                // Binary challenges count only YES results. Number challenges leave the decision
                // to isResultSuccess, which is given this challenge and the score's result.
                if (if (resultType == ResultType.BINARY) score.result == Score.ScoreType.YES
                    else isResultSuccess(this, score.result)
                ) {
                    scoreSum += 1.0f
                }
            }
        }
        // For a full week the denominator is every calendar day from the earliest score through
        // today. Scores today and two days ago give 3 days, so two successes give 66. With no
        // scores up to today, the sum and the span are both zero, and the resulting NaN converts
        // to 0.
        var daysFromCreationDate =
            TimeUnit.DAYS.convert((lastScoreDate.toMillis() - firstScoreDate.toMillis()), TimeUnit.MILLISECONDS)
        // For a partial week the denominator is the tracked days per week times the number of
        // calendar weeks covered, counted from the locale's first day of the week. Example:
        // Monday, Wednesday and Friday (mask 21, three bits) with a first score two weeks back
        // gives (2 + 1) * 3 = 9.
        if (trackingDays != Week.FULL_WEEK) {
            val weekStart = WeekFields.of(Locale.getDefault()).dayOfWeek()
            val weeks = ChronoUnit.WEEKS.between(
                firstScoreDate.with(weekStart, 1), LocalDate.now().with(weekStart, 1)
            )
            daysFromCreationDate = (weeks + 1) * Integer.bitCount(trackingDays)
        }

        // Float division followed by truncation. Results above 100 are clamped, and they can occur
        // because successes on any weekday are counted.
        val tempPercents = ((scoreSum / daysFromCreationDate) * 100.0f).toInt()
        return if (tempPercents > 100) 100 else tempPercents
    }

    /**
     * Uses midnight UTC, so the difference between two dates is an exact multiple of a day and
     * DAYS.convert yields the day gap.
     */
    private fun LocalDate.toMillis(): Long {
        return atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    }

    val isIconDrawable: Boolean
        get() = picture.startsWith(DRAWABLE_ICON_PREFIX)

    /**
     * Drops the one-character prefix and looks up the rest, which is the name setResourcePicture
     * stored from getResourceName.
     */
    fun getIconDrawableResource(context: Context): Int {
        return if (isIconDrawable) {
            context.resources.getIdentifier(
                picture.substring(1),
                TYPE_OF_DRAWABLE_RESOURCES, context.packageName
            )
        } else 0
    }

    /**
     * Stores the resource's full name behind the prefix instead of the numeric id, and returns
     * this so calls can be chained.
     */
    fun setResourcePicture(resource: Int): Challenge {
        this.picture = DRAWABLE_ICON_PREFIX + App.instance.resources.getResourceName(resource)
        return this
    }

    /**
     * Stores the time of day as milliseconds after midnight: 7:30 becomes 7 * 3,600,000 + 30 *
     * 60,000 = 27,000,000.
     */
    fun setNotificationTime(hour: Int, minute: Int) {
        notificationTime = hour * ONE_HOUR + minute * ONE_MINUTE
    }

    /**
     * NOTIFICATION_TIME_UNSET falls back to the default, so an unset time reads as hour 20;
     * 27,000,000 gives 7.
     */
    val notificationTimeHour: Int
        get() {
            var result = DEFAULT_NOTIFICATION_TIME
            if (notificationTime != NOTIFICATION_TIME_UNSET) {
                result = notificationTime
            }
            return (result / ONE_HOUR).toInt()
        }

    /**
     * Subtracts the whole hours and divides what remains by a minute: 27,000,000 minus 25,200,000
     * leaves 1,800,000, which is 30.
     */
    val notificationTimeMinute: Int
        get() {
            var result = DEFAULT_NOTIFICATION_TIME
            if (notificationTime != NOTIFICATION_TIME_UNSET) {
                result = notificationTime
            }
            result -= notificationTimeHour * ONE_HOUR
            return (result / ONE_MINUTE).toInt()
        }

    /**
     * Any state other than ACTIVE, ALL included, becomes ACTIVE.
     */
    fun toggleActivity() {
        state = if (state == State.ACTIVE) State.ARCHIVED else State.ACTIVE
    }

    val isActive: Boolean
        get() = state == State.ACTIVE

    /**
     * Field order here must match the argument order read in createFromParcel exactly, so a new
     * field has to go at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(color)
        parcel.writeString(picture)
        parcel.writeInt(resultType)
        parcel.writeInt(category)
        parcel.writeInt(subcategory)
        parcel.writeInt(trackingDays)
        parcel.writeLong(notificationTime)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(updatedAt)
        parcel.writeInt(state)
        // presence flag followed by the number data itself
        val numberData = resultTypeNumberData
        if (numberData != null) {
            parcel.writeInt(1)
            numberData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(position)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val TYPE_OF_DRAWABLE_RESOURCES = "drawable"

        const val DEFAULT_NOTIFICATION_TIME: Long = 72000000 // 20:00
        /**
         * Marks that no time is stored; the hour and minute getters then read the default instead.
         */
        const val NOTIFICATION_TIME_UNSET: Long = -1

        /**
         * Milliseconds in an hour and in a minute, which are the units of notificationTime.
         */
        private const val ONE_HOUR = 3600000L
        private const val ONE_MINUTE = 60000L

        // marks a picture that holds a drawable resource name
        const val DRAWABLE_ICON_PREFIX = "$"

        @JvmField
        val CREATOR: Parcelable.Creator<Challenge> = object : Parcelable.Creator<Challenge> {
            override fun createFromParcel(parcel: Parcel): Challenge {
                // Reads in write order. The strings were written from non-null fields, hence the
                // non-null assertions, and the number data is read only when its presence flag is
                // non-zero.
                return Challenge(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readSerializable() as Date,
                    parcel.readSerializable() as Date?,
                    parcel.readInt(),
                    if (parcel.readInt() != 0) ResultTypeNumberData.CREATOR.createFromParcel(parcel) else null,
                    parcel.readInt()
                )
            }

            // Needed by Parcelable.Creator for typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<Challenge?> {
                return arrayOfNulls(size)
            }
        }
    }
}
