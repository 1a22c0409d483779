package com.prolificinteractive.materialcalendarview

import android.os.Parcel
import android.os.Parcelable
import org.threeten.bp.LocalDate

// Stand-in written for this project for the calendar library of this package, which no registry
// here serves: only what the app calls.

/**
 * One day of the calendar; two are equal when their dates are.
 */
class CalendarDay(val date: LocalDate) : Parcelable {
    /** The month, 1 to 12. */
    val month: Int get() = date.monthValue

    fun isAfter(other: CalendarDay) = date.isAfter(other.date)

    override fun equals(other: Any?) = other is CalendarDay && other.date == date

    override fun hashCode() = date.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(date.toEpochDay())

    companion object {
        fun today() = CalendarDay(LocalDate.now())

        @JvmField
        val CREATOR: Parcelable.Creator<CalendarDay> = object : Parcelable.Creator<CalendarDay> {
            override fun createFromParcel(source: Parcel) = CalendarDay(LocalDate.ofEpochDay(source.readLong()))

            override fun newArray(size: Int) = arrayOfNulls<CalendarDay>(size)
        }
    }
}
