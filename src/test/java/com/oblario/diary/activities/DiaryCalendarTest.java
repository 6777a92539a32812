package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblario.diary.TestDiary;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import app.ui.calendar.CalendarGridAdapter;
import app.ui.calendar.CalendarView;
import app.util.AdUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryCalendarTest {

    @Test
    public void monthShowsEntryMoodAndDayTapOpensDayList() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10);
        day.set(Calendar.HOUR_OF_DAY, 12);
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(day.getTime(), "Walk", 3, "In the park", new ArrayList<>()));

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = start.findViewById(R.id.calendar_grid);
        CalendarGridAdapter adapter = (CalendarGridAdapter) grid.getAdapter();
        int position = 0;
        while (!AdUtils.isSameDay(adapter.getDate(position), day.getTime())) position++;

        // The entry reaches the calendar through the database's LiveData.
        View cell = null;
        ImageView emoji = null;
        for (int i = 0; i < 100 && (emoji == null || emoji.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            emoji = cell.findViewById(R.id.calendar_item_image);
        }
        assertEquals(View.VISIBLE, emoji.getVisibility());
        assertEquals(R.drawable.emoji_3, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        // Today's outline stays a ring under the text-colour tint, so its number reads.
        int today = 0;
        while (!AdUtils.isSameDay(adapter.getDate(today), new java.util.Date())) today++;
        View outline = grid.getChildAt(today - grid.getFirstVisiblePosition()).findViewById(R.id.date_outline_image);
        assertEquals(View.VISIBLE, outline.getVisibility());
        assertEquals(0, Color.alpha(TestDiary.pixel(outline, 0.5f, 0.5f)));

        grid.performItemClick(cell, position, position);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(EntryListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AdUtils.isSameDay(day.getTime(), new java.util.Date(next.getLongExtra("DATE_SELECTED", 0))));

        EntryListActivity dayList = Robolectric.buildActivity(EntryListActivity.class, next).setup().get();
        TextView dateText = dayList.findViewById(R.id.entry_list_date_text);
        assertTrue(dateText.getText().toString().contains(day.get(Calendar.DAY_OF_MONTH) + ", " + day.get(Calendar.YEAR)));
    }

    @Test
    public void todayOnTheThirtyFirstKeepsItsOutlineAfterAShorterMonth() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The calendar opens on January 31, as it would when the clock reads that day.
        Calendar jan31 = Calendar.getInstance();
        jan31.set(2025, Calendar.JANUARY, 31, 12, 0);
        Field today = CalendarView.class.getDeclaredField("today");
        today.setAccessible(true);
        today.set(start.calendarView, jan31);
        Field shown = CalendarView.class.getDeclaredField("currentMonth");
        shown.setAccessible(true);
        ((Calendar) shown.get(start.calendarView)).setTime(jan31.getTime());
        start.calendarView.updateCalendar();

        // February, then back to January.
        start.findViewById(R.id.next_month).performClick();
        start.findViewById(R.id.previous_month).performClick();
        GridView grid = start.findViewById(R.id.calendar_grid);
        CalendarGridAdapter adapter = (CalendarGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View outline = adapter.getView(i, null, grid).findViewById(R.id.date_outline_image);
            assertEquals(AdUtils.isSameDay(adapter.getDate(i), jan31.getTime()) ? View.VISIBLE : View.GONE, outline.getVisibility());
        }
    }
}
