package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository

/**
 * This ViewModel loads all saved locally entries from the db and purge all entries if needed
 */
class EntryListViewModel : ViewModel() {
    /**
     * Loaded once when the ViewModel is created.
     */
    val entries = DiaryRepository.getAllEntries()

    /**
     * Delete all entries.
     */
    fun clearAll() {
        // Deletes every stored entry, not only those currently shown.
        DiaryRepository.deleteAllEntries()
    }
}
