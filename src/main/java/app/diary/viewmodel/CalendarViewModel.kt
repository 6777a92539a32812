/*
 * Tracks the selected calendar date and returns the repository's LiveData of diary entries for it;
 * each selectDate call swaps in a new LiveData, so observers must switch to the returned one.
 */
package app.diary.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry
import java.util.Calendar
import java.util.Date

/**
 * This class holds the entries of a selected date, which are fetched from the Diary Repository.
 */

class CalendarViewModel: ViewModel() {
    private var calendar = Calendar.getInstance()
    /**
     * Initially holds the entries for the moment the view model is created.
     */
    private var entries: LiveData<List<DiaryEntry>> = DiaryRepository.getEntriesForDate(calendar.time)

    fun selectDate(date: Date): LiveData<List<DiaryEntry>> {
        // Setting the selected date.
        calendar.apply {
            time = date
        }

        // Fetching data for the selected date from Diary Repository
        entries = DiaryRepository.getEntriesForDate(date)
        return entries
    }
}
