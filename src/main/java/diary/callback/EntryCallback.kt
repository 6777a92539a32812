/*
 * Single-method listener through which the chosen diary entry is reported.
 */
package diary.callback

import com.oblario.diary.database.entity.DiaryEntry

interface EntryCallback {
	fun onEntrySelected(entry: DiaryEntry)
}
