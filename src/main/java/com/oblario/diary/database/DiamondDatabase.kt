/*
 * Builds one shared Room database for diary entries and copies entries from older storage into it.
 * getDatabase creates the instance lazily under double-checked locking. Its callback runs when the
 * file is first created and on every open; it loads the old entries through EntryLoader, reads
 * them from AdUtils.entries, maps each to a DiaryEntry and inserts them on a new thread. A
 * preference flag under the given key records that the copy has been done, so later opens skip it.
 */
package com.oblario.diary.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.AdUtils
import app.util.EntryLoader
import com.oblario.diary.database.entity.DiaryEntry
import com.oblario.diary.database.dao.DiaryDao

@Database(entities = [DiaryEntry::class], version = 1)
@TypeConverters(Converters::class)
abstract class DiamondDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of this DAO.
     */
    abstract val diaryDao: DiaryDao

    companion object {
        @Volatile
        private var instance: DiamondDatabase? = null

        fun getDatabase(context: Context): DiamondDatabase {
            // The fast path returns the existing instance without taking the lock.
            val tempInstance = instance
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one database.
                val lockedInstance = instance
                if (lockedInstance != null) {
                    return lockedInstance
                }
                val newInstance = Room.databaseBuilder(
                    context,
                    DiamondDatabase::class.java,
                    "diamond-lock-secret-diary"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(MigrationCallback(context, "DATABASE_CONVERT_DONE"))
                    .build()
                instance = newInstance
                return newInstance
            }
        }

        // Copies the entries of the old storage into the database once and remembers that in the preferences.
        private class MigrationCallback(
            private val context: Context,
            private val prefKey: String?
        ) :
            RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // A failed load is ignored here, and the code goes on to read whatever
                // AdUtils.entries now holds.
                try {
                    EntryLoader.loadEntries(context)
                } catch (ignored: Exception) {
                }
                val oldEntries = AdUtils.entries
                // The flag is set only when entries were found; if none were found, onOpen for the
                // same open loads again and sets it.
                if (oldEntries != null && oldEntries.size > 0) {
                    val newEntries = ArrayList<DiaryEntry>()
                    for (oldEntry in oldEntries) {
                        newEntries.add(
                            DiaryEntry(
                                oldEntry.date, oldEntry.title,
                                oldEntry.mood, oldEntry.text, oldEntry.images
                            )
                        )
                    }
                    // The insert runs on its own thread because this callback runs while the
                    // database is being opened.
                    Thread(MigrateOnCreateRunnable(newEntries)).start()
                    // apply() updates the in-memory preferences at once, so the onOpen that
                    // follows already sees the flag even though the insert may still be running.
                    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                        .putBoolean(prefKey, true).apply()
                }
            }

            /**
             * This runs on every open, so the preference flag limits the copy to one run. The flag
             * is set when loading found nothing; a load that throws leaves it unset, so the next
             * open tries again.
             */
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                if (!context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                        .getBoolean(prefKey, false)
                ) {
                    try {
                        EntryLoader.loadEntries(context)
                    } catch (e: Exception) {
                        return
                    }
                    val oldEntries = AdUtils.entries
                    if (oldEntries != null && oldEntries.size > 0) {
                        val newEntries = ArrayList<DiaryEntry>()
                        for (oldEntry in oldEntries) {
                            newEntries.add(
                                DiaryEntry(
                                    oldEntry.date, oldEntry.title,
                                    oldEntry.mood, oldEntry.text, oldEntry.images
                                )
                            )
                        }
                        // Same mapping and background insert as in onCreate, for a database that
                        // already existed when the flag was still unset.
                        Thread(MigrateOnOpenRunnable(newEntries)).start()
                    }
                    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                        .putBoolean(prefKey, true).apply()
                }
            }

            private class MigrateOnCreateRunnable(private val list: ArrayList<DiaryEntry>) : Runnable {
                override fun run() {
                    // The DAO is reached through the shared instance; while instance is null the
                    // safe call inserts nothing.
                    val dao = instance?.diaryDao
                    dao?.insertAll(list)
                }
            }

            private class MigrateOnOpenRunnable(private val list: ArrayList<DiaryEntry>) : Runnable {
                override fun run() {
                    val dao = instance?.diaryDao
                    dao?.insertAll(list)
                }
            }
        }
    }
}
