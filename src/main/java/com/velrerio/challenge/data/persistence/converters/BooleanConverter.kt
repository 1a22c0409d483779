/*
 * A Room type converter that stores Booleans as 1 or 0 and passes null through unchanged.
 */
package com.velrerio.challenge.data.persistence.converters

import androidx.room.TypeConverter

internal object BooleanConverter {

    @TypeConverter
    @JvmStatic
    fun toBoolean(value: Int?): Boolean? {
        // Any positive value reads as true, while zero and negative values read as false.
        return value?.let { it > 0 }
    }

    @TypeConverter
    @JvmStatic
    fun toInt(value: Boolean?): Int? {
        return value?.let { if (it) 1 else 0 }
    }

}
