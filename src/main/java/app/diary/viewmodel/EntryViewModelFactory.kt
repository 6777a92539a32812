/*
 * Returns a new EntryViewModel for any requested class, cast to the requested type.
 */
package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Constructs an [EntryViewModel].
 */
class EntryViewModelFactory(): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EntryViewModel() as T
}
