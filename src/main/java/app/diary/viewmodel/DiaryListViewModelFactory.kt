/*
 * Returns a new DiaryListViewModel for any requested class, cast to the requested type.
 */
package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Constructs a [DiaryListViewModel].
 */

class DiaryListViewModelFactory() : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: Class<T>): T = DiaryListViewModel() as T
}
