/*
 * Keeps no state of its own beyond the allEntries LiveData fetched once at construction, and each
 * method forwards its argument straight to the DiaryRepository method of the same name.
 */
package app.diary.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry

/**
 * This class is responsible for preparing and managing the data for the entry list.
 * It acts as a communicator between the repository and the UI.
 */

class DiaryListViewModel : ViewModel() {
    val allEntries: LiveData<List<DiaryEntry>> = DiaryRepository.getAllEntries()

    /**
     * The parameter shadows the allEntries property, so the given list is backed up, not the
     * LiveData's contents.
     */
    fun backupEntries(allEntries: List<DiaryEntry>) {
        DiaryRepository.backupEntries(allEntries)
    }
    fun deleteAccount(credentialToken: String) {
        DiaryRepository.deleteAccount(credentialToken)
    }
    fun restoreEntriesFromFirebase(application: Application) {
        DiaryRepository.restoreEntriesFromFirebase(application)
    }
    fun initFirebase() {
        DiaryRepository.initFirebase()
    }

    fun signOut() {
        DiaryRepository.signOut()
    }
}
