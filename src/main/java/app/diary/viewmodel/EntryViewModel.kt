/*
 * Loads a single diary entry by id as LiveData and forwards insert, update and delete to
 * DiaryRepository. loadEntry replaces the held LiveData, so observers of an earlier result keep
 * watching the old id.
 */
package app.diary.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry

/**
 * This class is responsible for fetching and managing the data for a particular Diary Entry via the entry ID.
 */

class EntryViewModel(): ViewModel() {
    /**
     * Starts at id 1, so an entry query runs at construction before any loadEntry call.
     */
    private var entryId = 1
    private var entry: LiveData<DiaryEntry> = DiaryRepository.getEntryById(entryId)

    fun loadEntry(id: Int): LiveData<DiaryEntry> {
        // Storing entry id
        entryId = id

        // Getting entry for a particular id
        entry = DiaryRepository.getEntryById(id)
        return entry
    }
    fun addEntry(entry: DiaryEntry){
        DiaryRepository.insertDiaryEntry(entry)
    }
    fun updateEntry(entry: DiaryEntry) {
        DiaryRepository.updateDiaryEntry(entry)
    }
    fun deleteEntry(entry: DiaryEntry) {
        DiaryRepository.deleteDiaryEntry(entry)
    }
}
