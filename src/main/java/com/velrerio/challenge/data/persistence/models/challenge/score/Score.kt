/*
 * Holds one score of a challenge as a plain model, with a local row id, an optional server id and
 * a result code, and lets it travel through an Android Parcel. writeToParcel and CREATOR must keep
 * the same field order, and createdAt goes through Java serialization.
 */
package com.velrerio.challenge.data.persistence.models.challenge.score

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import com.velrerio.challenge.data.models.BaseModel
import java.util.Date
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class Score(
    var id: Long = 0,                                   // id in local DB
    var serverId: String? = null,                       // id in server DB
    var date: String? = null,
    var createdAt: Date? = null,
    var result: Int = ScoreType.NONE,
    var challengeId: Long = 0
) : Parcelable, BaseModel {

    override fun describeContents(): Int = 0

    override fun getModelId(): Long = id

    /**
     * The default id 0 stands for a score that has no local row yet; any other value counts as
     * saved.
     */
    override fun isSaved(): Boolean = id != 0L

    override fun toString(): String =
        "ScoreEntity(id=$id, serverId=$serverId, date=$date, createdAt=$createdAt, result=$result, challengeId=$challengeId)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(serverId)
        parcel.writeString(date)
        parcel.writeSerializable(createdAt)
        parcel.writeInt(result)
        parcel.writeLong(challengeId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Score> = object: Parcelable.Creator<Score> {
            override fun createFromParcel(source: Parcel): Score =
                Score(source.readLong(), source.readString(), source.readString(),
                    source.readSerializable() as Date?, source.readInt(), source.readLong())

            override fun newArray(size: Int): Array<Score?> = arrayOfNulls(size)
        }
    }

    /**
     * RUNTIME retention keeps the annotation visible to reflection; NONE, -1, is the default
     * result and marks a score that is neither YES nor NO.
     */
    @IntDef(ScoreType.NONE, ScoreType.YES, ScoreType.NO)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ScoreType {
        companion object {
            const val NONE = -1
            const val YES = 1
            const val NO = 2
        }
    }
}
