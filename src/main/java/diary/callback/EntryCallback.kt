package diary.callback

import com.oblario.diary.database.d.DiaryEntry

interface EntryCallback {
	fun onEntrySelected(entry: DiaryEntry)
}
