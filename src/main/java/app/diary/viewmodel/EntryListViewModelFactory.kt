/*
 * Gives ViewModelProvider a way to build EntryListViewModel, which takes no constructor arguments.
 */
package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for creating [EntryListViewModel]
 */
class EntryListViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not read; each call returns a new instance, so callers must request
        // EntryListViewModel.
        return EntryListViewModel() as T
    }
}
