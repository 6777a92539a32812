/*
 * Exposes every diary entry as LiveData from DiaryRepository.
 */
package app.diary.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry
import java.util.Calendar

/**
 * This ViewModel exposes all entries
 */
class RecentEntriesViewModel : ViewModel() {
    /**
     * Read only once, in init, for the current date and time.
     */
    private val calendar: Calendar = Calendar.getInstance()
    val entries: LiveData<List<DiaryEntry>> = DiaryRepository.getAllEntries()

    init {
        // The result of this query is not stored or exposed.
        DiaryRepository.getEntriesForDate(calendar.getTime())
    }
}
