/*
 * Gives ViewModelProvider a way to build EntrySearchViewModel, which takes no constructor
 * arguments.
 */
package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for creating [EntrySearchViewModel]
 */
class EntrySearchViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not read; each call returns a new instance, so callers must request
        // EntrySearchViewModel.
        return EntrySearchViewModel() as T
    }
}
