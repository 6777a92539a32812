/*
 * Room entity for one diary entry, keyed by its date. Its image paths are stored as JSON through
 * Converters.
 */
package com.oblario.diary.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.oblario.diary.database.Converters
import java.util.Calendar
import java.util.Date

@Entity(tableName = "diary_entries")
data class DiaryEntry(
    @field:PrimaryKey @field:ColumnInfo(
        name = "date"
    ) var date: Date = Calendar.getInstance().time,
    var title: String = "",
    var mood: Int = 1,
    var text: String = "",

    @field:TypeConverters(
        Converters::class
    ) var images: ArrayList<String> = ArrayList()
) {

    /**
     * Declared in the body, so it is left out of the constructor, equals and copy; it stays 0
     * unless it is set.
     */
    var entryId: Int = 0
}
