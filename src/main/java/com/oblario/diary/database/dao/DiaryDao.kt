/*
 * Room queries and writes on the diary_entries table. List queries return LiveData that Room
 * refreshes when the table changes, and each list is ordered newest date first; single-row writes
 * take the entity as given.
 */
package com.oblario.diary.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.oblario.diary.database.entity.DiaryEntry
import java.util.Date

@Dao
interface DiaryDao {
    @Query("SELECT * FROM diary_entries ORDER BY date DESC")
    fun getAllEntries(): LiveData<List<DiaryEntry>>

    /**
     * BETWEEN includes both ends, and the dates are compared as the stored millisecond values.
     */
    @Query("SELECT * FROM diary_entries WHERE date BETWEEN :startDate AND :endDate ORDER BY date DESC")
    fun getEntriesBetween(startDate: Date, endDate: Date): LiveData<List<DiaryEntry>>

    /**
     * The argument is used as the full LIKE pattern, so the caller adds any wildcards, for example
     * "%trip%".
     */
    @Query("SELECT * FROM diary_entries WHERE title LIKE :title ORDER BY date DESC")
    fun searchByTitle(title: String?): LiveData<List<DiaryEntry>>

    @Query("SELECT * FROM diary_entries WHERE entryId = :id ORDER BY date DESC")
    fun getEntryById(id: Int): LiveData<DiaryEntry>

    /**
     * The default conflict strategy aborts, and date is the primary key, so inserting an entry
     * whose date already exists throws.
     */
    @Insert
    fun insert(entry: DiaryEntry?)

    @Update
    fun update(entry: DiaryEntry?)

    @Delete
    fun delete(entry: DiaryEntry?)

    @Query("DELETE FROM diary_entries")
    fun deleteAll()

    @Insert
    fun insertAll(entries: List<DiaryEntry?>?)
}
