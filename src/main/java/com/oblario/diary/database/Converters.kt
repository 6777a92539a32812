/*
 * Lets Room store dates as epoch milliseconds and string lists as JSON array text, converting in
 * both directions.
 */
package com.oblario.diary.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class Converters {
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // A null date stays null in both directions.
        return date?.time
    }

    @TypeConverter
    fun timestampToDate(timestamp: Long?): Date? {
        return timestamp?.let { Date(it) }
    }

    @TypeConverter
    fun listToJson(list: ArrayList<String>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun jsonToList(value: String): ArrayList<String> {
        // The token keeps the generic list type for Gson, so ["a","b"] comes back as a list of two
        // strings.
        val listType = object : TypeToken<ArrayList<String?>?>() {
        }.type
        return Gson().fromJson(value, listType)
    }
}
