package com.velrerio.challenge.data.persistence.models.challenge.score

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.velrerio.challenge.data.persistence.models.BaseEntity
import java.util.Date

/**
 * Mirrors Score field for field. Unlike Score, challengeId has no default, so every construction
 * must supply it. id and createdAt have column names of their own, so a join with ChallengeEntity
 * has no clashing columns; a challenge holds one score per date, and inserting another replaces it.
 */
@Entity(indices = [Index(value = ["challengeId", "date"], unique = true)])
data class ScoreEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "scoreId")
    var id: Long = 0,                                   // id in local DB
    var serverId: String? = null,                       // id in server DB
    var date: String? = null,
    @ColumnInfo(name = "scoreCreatedAt") var createdAt: Date? = null,
    @Score.ScoreType var result: Int = Score.ScoreType.NONE,
    var challengeId: Long

) : BaseEntity, Parcelable {

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "ScoreEntity(id=$id, serverId=$serverId, date=$date, createdAt=$createdAt, result=$result, challengeId=$challengeId)"

    /**
     * Fields are written in the same order createFromParcel reads them. Reordering either side
     * shifts every field after the change.
     */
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
        val CREATOR: Parcelable.Creator<ScoreEntity> = object: Parcelable.Creator<ScoreEntity> {
            // The int read for result is not checked against ScoreType. Any value written to the
            // parcel is accepted as is.
            override fun createFromParcel(source: Parcel): ScoreEntity =
                ScoreEntity(source.readLong(), source.readString(), source.readString(),
                    source.readSerializable() as Date?, source.readInt(), source.readLong())

            override fun newArray(size: Int): Array<ScoreEntity?> = arrayOfNulls(size)
        }
    }
}
