/*
 * Room converters that store ResultTypeNumberData as one JSON object with the keys task, number,
 * subject and condition, and parse it back. A null stays null, and both directions must use the
 * same keys.
 */
package com.velrerio.challenge.data.persistence.converters

import androidx.room.TypeConverter
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import org.json.JSONObject

internal object ResultTypeNumberDataConverter {

    @TypeConverter
    @JvmStatic
    fun toResultTypeNumberData(value: String?): ResultTypeNumberData? {
        // Stored as a JSON object, so task and subject may hold any text.
        return value?.let {
            val json = JSONObject(it)
            // A missing or unconvertible key makes these getters throw JSONException.
            ResultTypeNumberData(json.getString("task"), json.getDouble("number"),
                json.getString("subject"), json.getInt("condition"))
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(value: ResultTypeNumberData?): String? {
        return value?.let {
            // put throws JSONException for a NaN or infinite number.
            JSONObject().put("task", it.task).put("number", it.number)
                .put("subject", it.subject).put("condition", it.condition).toString()
        }
    }

}
