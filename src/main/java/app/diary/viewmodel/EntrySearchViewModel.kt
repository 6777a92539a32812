/*
 * Holds the current entry query as LiveData from DiaryRepository. It starts with entries for the
 * present date, and each filter or search call replaces it and returns the new LiveData.
 */
package app.diary.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry
import java.util.Calendar
import java.util.Date

/**
 * This ViewModel filters entries by date (today at start) or searches them by text
 */
class EntrySearchViewModel : ViewModel() {
    private val calendar: Calendar = Calendar.getInstance()
    private var entries: LiveData<List<DiaryEntry>>

    init {
        entries = DiaryRepository.getEntriesForDate(calendar.getTime())
    }

    fun filterByDate(date: Date): LiveData<List<DiaryEntry>> {
        // calendar keeps the chosen date but is not read again after init.
        calendar.setTime(date)
        // Observers of an earlier returned LiveData stay on it; callers observe this returned
        // value.
        entries = DiaryRepository.getEntriesForDate(date)
        return entries
    }

    fun searchByText(text: String): LiveData<List<DiaryEntry>> {
        entries = DiaryRepository.searchEntries(text)
        return entries
    }
}
