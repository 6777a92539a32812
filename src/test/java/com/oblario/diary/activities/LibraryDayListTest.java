/*
 * Checks the day list screen in two ways. First, an entry with a photo, inserted for today, must
 * appear as a row with its title and first image shown. Second, a closed day list must no longer
 * be the application's lock callback after repeated pause and resume cycles and a back click. The
 * first test waits in real time for the row to appear, and the second reads the application's
 * private listener field through reflection.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LibraryDayListTest {

    @Test
    public void dayListShowsEntryRowWithPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "IMG_day.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getPath());
        Calendar day = Calendar.getInstance();
        // Nine o'clock keeps the entry on the same calendar day whatever the current time, and
        // DATE_SELECTED below uses the same instant.
        day.set(Calendar.HOUR_OF_DAY, 9);
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(day.getTime(), "Walk", 2, "In the park", images));

        Intent intent = new Intent(app, EntryListActivity.class).putExtra("DATE_SELECTED", day.getTimeInMillis());
        EntryListActivity dayList = Robolectric.buildActivity(EntryListActivity.class, intent).setup().get();
        RecyclerView list = dayList.findViewById(R.id.entry_list_recycler_view);
        View row = null;
        // Polls for up to 100 rounds of 50 ms, about five seconds, with real sleeps so work on
        // other threads can finish, then idles the main looper to deliver it.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                // Only children holding a title view count as entry rows, so other kinds of
                // children in the list are skipped.
                if (list.getChildAt(c).findViewById(R.id.entry_list_item_title) != null) row = list.getChildAt(c);
            }
        }
        // If no row turned up within the polling time, row is still null and this line fails with
        // a NullPointerException.
        assertEquals("Walk", ((TextView) row.findViewById(R.id.entry_list_item_title)).getText().toString());
        // The first image slot must be visible because the entry lists one photo file that exists
        // on disk.
        assertEquals(View.VISIBLE, row.findViewById(R.id.entry_list_item_image_1).getVisibility());
    }

    @Test
    public void closedDayListIsNoLongerTheLockListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EntryListActivity.class).putExtra("DATE_SELECTED", System.currentTimeMillis());
        ActivityController<EntryListActivity> controller = Robolectric.buildActivity(EntryListActivity.class, intent).setup();
        // Two pause and resume cycles mean any re-registration on resume happens more than once
        // before the screen closes.
        controller.pause().resume().pause().resume();
        controller.get().findViewById(R.id.entry_list_back_button).performClick();
        controller.pause().stop().destroy();

        // The application's lock callback no longer leads to the closed screen.
        Field listener = DiaryApplication.class.getDeclaredField("returnListener");
        listener.setAccessible(true);
        assertNotSame(controller.get(), listener.get(app));
    }
}
