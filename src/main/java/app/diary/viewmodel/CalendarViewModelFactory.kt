/*
 * Builds a fresh CalendarViewModel for every request, whatever class is asked for.
 */
package app.diary.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CalendarViewModelFactory(): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CalendarViewModel() as T
}
