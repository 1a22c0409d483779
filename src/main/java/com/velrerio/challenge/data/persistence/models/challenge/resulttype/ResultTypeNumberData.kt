/*
 * Holds a numeric target for a challenge result, namely a task, a number, a subject and a
 * condition code, and carries it through an Android Parcel.
 */
package com.velrerio.challenge.data.persistence.models.challenge.resulttype

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class ResultTypeNumberData(val task: String = "",
                                val number: Double = 1.0,
                                var subject: String = "",
                                @ResultTypeNumberCondition var condition: Int = ResultTypeNumberCondition.LESS_THEN
                           ) : Parcelable {

    override fun toString(): String =
        "ResultTypeNumberData(task=$task, number=$number, subject=$subject, condition=$condition)"

    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, and CREATOR reads them back in that same order;
     * reordering either side alone scrambles the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(task)
        parcel.writeDouble(number)
        parcel.writeString(subject)
        parcel.writeInt(condition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultTypeNumberData> = object: Parcelable.Creator<ResultTypeNumberData> {
            // The non-null assertions throw on a null string; writeToParcel writes task and
            // subject as non-null values, so parcels it wrote read back without throwing.
            override fun createFromParcel(source: Parcel): ResultTypeNumberData =
                ResultTypeNumberData(source.readString()!!, source.readDouble(),
                    source.readString()!!, source.readInt())

            override fun newArray(size: Int): Array<ResultTypeNumberData?> = arrayOfNulls(size)
        }
    }

    /**
     * With SOURCE retention the annotation only guides lint; at runtime condition is a plain Int
     * and nothing rejects values outside 0 to 2.
     */
    @IntDef(ResultTypeNumberCondition.LESS_THEN, ResultTypeNumberCondition.MORE_OR_EQUALS, ResultTypeNumberCondition.EXACTLY)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultTypeNumberCondition {
        companion object {
            const val LESS_THEN = 0
            const val MORE_OR_EQUALS = 1
            const val EXACTLY = 2
        }
    }
}
