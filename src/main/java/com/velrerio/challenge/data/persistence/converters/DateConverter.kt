/*
 * Room converters between a Date and its millisecond Long; a null on either side stays null.
 */
package com.velrerio.challenge.data.persistence.converters

import androidx.room.TypeConverter
import java.util.Date

internal object DateConverter {

    @TypeConverter
    @JvmStatic
    fun toDate(value: Long?): Date? {
        // Stored as milliseconds since the epoch.
        return value?.let { Date(it) }
    }

    @TypeConverter
    @JvmStatic
    fun toLong(value: Date?): Long? {
        return value?.time
    }

}
