/*
 * Robolectric tests of diary storage as the view models and DiaryRepository expose it. setUp
 * resets the database through TestDiary before each test, and writes go through EntryViewModel or
 * a backup file. Reads go through TestDiary.await, which is given a predicate and returns the
 * value once it holds, so each predicate both waits for the writes to land and acts as a check.
 * Two tests place an older backup JSON under the files folder and expect its entry in the
 * database, including when the first open could not reach that folder.
 */
package com.oblario.diary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;



import android.content.ContextWrapper;

import com.oblario.diary.TestDiary;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.diary.viewmodel.CalendarViewModel;
import app.diary.viewmodel.CalendarViewModelFactory;
import app.diary.viewmodel.EntryListViewModel;
import app.diary.viewmodel.EntryListViewModelFactory;
import app.diary.viewmodel.EntrySearchViewModel;
import app.diary.viewmodel.EntrySearchViewModelFactory;
import app.diary.viewmodel.EntryViewModel;
import app.diary.viewmodel.EntryViewModelFactory;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private DiaryApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DiaryApplication) RuntimeEnvironment.getApplication();
        // In the backup tests this runs before the backup file exists, yet an entry is still
        // expected, so the move must happen after this reset, at the later read.
        TestDiary.resetDatabase(app);
    }

    @Test
    public void storeReadUpdateDelete() {
        // Entries are dated at noon; selectDate for the 15th must not see this one.
        Date day = noonOf(2023, Calendar.MARCH, 14);
        EntryViewModel entryViewModel = new EntryViewModelFactory().create(EntryViewModel.class);
        entryViewModel.addEntry(new DiaryEntry(day, "Walk", 3, "By the river", new ArrayList<>()));

        CalendarViewModel calendarViewModel = new CalendarViewModelFactory().create(CalendarViewModel.class);
        // Waiting for size 1 holds the read until the added entry is visible.
        List<DiaryEntry> dayList = TestDiary.await(calendarViewModel.selectDate(day), l -> l.size() == 1);
        assertEquals("Walk", dayList.get(0).getTitle());
        // The predicate accepts the first value delivered; the next day must give an empty list.
        assertTrue(TestDiary.await(calendarViewModel.selectDate(noonOf(2023, Calendar.MARCH, 15)), l -> true).isEmpty());

        // The id is taken from the stored row, because the entry passed to addEntry was built
        // without one.
        int id = dayList.get(0).getEntryId();
        DiaryEntry entry = TestDiary.await(entryViewModel.loadEntry(id), e -> e != null);
        assertEquals("By the river", entry.getText());
        assertEquals(3, entry.getMood());

        entry.setTitle("Long walk");
        entryViewModel.updateEntry(entry);
        // No assert follows: the predicate is the check, waiting until the reloaded entry carries
        // the new title.
        TestDiary.await(entryViewModel.loadEntry(id), e -> e != null && e.getTitle().equals("Long walk"));

        entryViewModel.deleteEntry(entry);
        // await returns null here because the predicate accepts only a missing entry.
        assertNull(TestDiary.await(entryViewModel.loadEntry(id), e -> e == null));
    }

    @Test
    public void searchByTitleAndReset() {
        EntryViewModel entryViewModel = new EntryViewModelFactory().create(EntryViewModel.class);
        entryViewModel.addEntry(new DiaryEntry(noonOf(2023, Calendar.MAY, 2), "Birthday party", 1, "Cake", new ArrayList<>()));
        entryViewModel.addEntry(new DiaryEntry(noonOf(2023, Calendar.MAY, 3), "Rainy day", 2, "Stayed in", new ArrayList<>()));

        // The search screen wraps the typed text in % wildcards.
        EntrySearchViewModel searchViewModel = new EntrySearchViewModelFactory().create(EntrySearchViewModel.class);
        // Neither the title nor the text of the second entry contains "party", so exactly one
        // result is expected.
        List<DiaryEntry> found = TestDiary.await(searchViewModel.searchByText("%party%"), l -> l.size() == 1);
        assertEquals("Birthday party", found.get(0).getTitle());

        EntryListViewModel listViewModel = new EntryListViewModelFactory().create(EntryListViewModel.class);
        // Both entries must be listed before clearAll, so the empty list afterwards comes from the
        // clear.
        TestDiary.await(listViewModel.getEntries(), l -> l.size() == 2);
        listViewModel.clearAll();
        TestDiary.await(listViewModel.getEntries(), List::isEmpty);
    }

    @Test
    public void oldBackupJsonMovesIntoDatabaseOnFirstOpen() throws Exception {
        // The written epoch milliseconds are returned so the moved date can be compared exactly.
        long date = writeOldBackup();

        List<DiaryEntry> all = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), l -> l.size() == 1);
        DiaryEntry moved = all.get(0);
        assertEquals("Old days", moved.getTitle());
        assertEquals(4, moved.getMood());
        assertEquals("From the old app", moved.getText());
        assertEquals(date, moved.getDate().getTime());
        // Image paths come from the "path" value of each object in the backup's paths array.
        assertEquals("backup/a.jpg", moved.getImages().get(0));
    }

    @Test
    public void oldBackupJsonMovesOnNextOpenWhenFirstLoadFails() throws Exception {
        writeOldBackup();
        // On the first open the old storage cannot be read for a moment.
        TestDiary.resetDatabase(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                throw new IllegalStateException("storage not ready");
            }
        });
        // The failed read must leave an empty database rather than fail the open.
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), List::isEmpty);

        // The next start copies the old entries.
        TestDiary.resetDatabase(app);
        List<DiaryEntry> all = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), l -> l.size() == 1);
        assertEquals("Old days", all.get(0).getTitle());
    }

    private long writeOldBackup() throws Exception {
        File backup = new File(app.getFilesDir(), "backup/backup.json");
        // mkdirs creates the backup folder under the files folder, which FileWriter would not do.
        backup.getParentFile().mkdirs();
        long date = noonOf(2019, Calendar.JULY, 1).getTime();
        try (FileWriter writer = new FileWriter(backup)) {
            // Expected shape: an "entries" array whose items hold date as epoch milliseconds,
            // title, mood, text and paths as objects with a "path" key.
            writer.write("{\"entries\":[{\"date\":" + date + ",\"title\":\"Old days\",\"mood\":4,"
                    + "\"text\":\"From the old app\",\"paths\":[{\"path\":\"backup/a.jpg\"}]}]}");
        }
        return date;
    }

    private static Date noonOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so seconds and milliseconds are 0 and two calls for the same
        // day give equal dates.
        calendar.clear();
        // Month is the zero-based Calendar constant; the time is 12:00 in the default time zone.
        calendar.set(year, month, day, 12, 0);
        return calendar.getTime();
    }
}
