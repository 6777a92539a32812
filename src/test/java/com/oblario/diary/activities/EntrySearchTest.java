/*
 * Seeds two entries a day apart and searches them from SearchActivity, by date with the day, month
 * and year fields and their steppers, and by keyword. Native graphics mode lets TestDiary.pixel
 * read real drawn pixels, which the tab checks need. Results are read from the search list's bound
 * rows, waiting until the shown titles match exactly and in order.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.TestDiary;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.AppUtils;

/** "Walk / In the park" yesterday and "Work / Long meeting" today, searched from SearchActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntrySearchTest {
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    @Before
    public void openSearch() {
        Application app = RuntimeEnvironment.getApplication();
        TestDiary.resetDatabase(app);
        Calendar day = Calendar.getInstance();
        // Both entries sit at hour nine, one today and one the day before, so the search date
        // starts on today's Work entry.
        day.set(Calendar.HOUR_OF_DAY, 9);
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(day.getTime(), "Work", 1, "Long meeting", new ArrayList<>()));
        day.add(Calendar.DATE, -1);
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(day.getTime(), "Walk", 2, "In the park", new ArrayList<>()));
        // Waits until both inserts are stored before the screen opens and queries.
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> list.size() == 2);
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
    }

    @After
    public void closeSearch() {
        controller.pause().stop().destroy();
    }

    @Test
    public void dateStepperFindsThatDaysEntry() {
        assertShownTab(R.id.search_date_tab, R.id.search_keyword_tab);
        for (int field : new int[]{R.id.edit_day, R.id.edit_month, R.id.edit_year}) assertTextFits(field);
        // One step back from the shown day, today, lands on yesterday, whose only entry is Walk.
        search.findViewById(R.id.minus_day).performClick();
        search.findViewById(R.id.search_button_date).performClick();
        awaitTitles("Walk");
    }

    @Test
    public void dayStepsBackIntoALongerMonthShowTheDay() {
        TextView month = search.findViewById(R.id.edit_month);
        // From April, 30 days long, the minus-day steps walk back onto March 31.
        while (!month.getText().toString().equals("4")) search.findViewById(R.id.plus_month).performClick();
        while (month.getText().toString().equals("4")) search.findViewById(R.id.minus_day).performClick();
        // Leaving April by single days backwards reaches March, whose last day is 31.
        assertEquals("31", ((TextView) search.findViewById(R.id.edit_day)).getText().toString());
    }

    @Test
    public void typedMonthAndSetDateMoveThePickedDate() {
        Calendar trip = Calendar.getInstance();
        // Typing 6 in May and 5 in any other month always gives a month other than the current
        // one, so the edit really moves the date.
        int typed = trip.get(Calendar.MONTH) == Calendar.MAY ? 6 : 5;
        // Calendar months count from zero, so typed - 1 is the target index; from March (index 2)
        // with typed 5, the offset is 5 - 1 - 2 = 2.
        trip.add(Calendar.MONTH, typed - 1 - trip.get(Calendar.MONTH));
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(trip.getTime(), "Trip", 3, "By the sea", new ArrayList<>()));
        // The user selects the month and types a new one over it.
        EditText month = search.findViewById(R.id.edit_month);
        month.requestFocus();
        // Selects the whole field so the replace overwrites the month rather than appending to it.
        month.setSelection(0, month.length());
        month.getText().replace(month.getSelectionStart(), month.getSelectionEnd(), String.valueOf(typed));
        assertEquals(String.valueOf(typed), month.getText().toString());
        search.findViewById(R.id.search_button_date).performClick();
        awaitTitles("Trip");

        // Setting the calendar's date must update all three fields, with the month shown counting
        // from one.
        search.calendarView.setDate("31 Jan 2021");
        List<String> shown = new ArrayList<>();
        for (int field : new int[]{R.id.edit_day, R.id.edit_month, R.id.edit_year}) {
            shown.add(((TextView) search.findViewById(field)).getText().toString());
        }
        assertEquals(List.of("31", "1", "2021"), shown);
    }

    @Test
    public void keywordNeededThenMatchesText() {
        search.findViewById(R.id.search_keyword_tab).performClick();
        assertShownTab(R.id.search_keyword_tab, R.id.search_date_tab);
        assertTextFits(R.id.search_edit_text);
        // With an empty keyword, the search only warns by toast.
        search.findViewById(R.id.search_button_keyword).performClick();
        assertEquals(AppUtils.getLocalizedString(search, R.string.search_keyword_warning), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("park");
        search.findViewById(R.id.search_button_keyword).performClick();
        awaitTitles("Walk");
    }

    /** The shown tab's box is filled, the other one's is not. */
    private void assertShownTab(int shown, int hidden) {
        // Samples the middle of the width near the top: alpha 255 means the shown tab's box is
        // painted opaque there, and 0 means the hidden one is transparent.
        assertEquals(255, Color.alpha(TestDiary.pixel(search.findViewById(shown), 0.5f, 0.1f)));
        assertEquals(0, Color.alpha(TestDiary.pixel(search.findViewById(hidden), 0.5f, 0.1f)));
    }

    /** A line of text fits inside the height that the screen gives the field. */
    private void assertTextFits(int field) {
        EditText edit = search.findViewById(field);
        // The space between the compound paddings must hold at least one line height, or the text
        // would be clipped.
        assertTrue(edit.getHeight() - edit.getCompoundPaddingTop() - edit.getCompoundPaddingBottom() >= edit.getLineHeight());
    }

    private void awaitTitles(String... expected) {
        RecyclerView list = search.findViewById(R.id.search_entry_list);
        TestDiary.waitUntil(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.entry_list_item_title);
                // Children without the title view are skipped.
                if (title != null) titles.add(title.getText().toString());
            }
            // An exact, ordered comparison, so an extra or missing entry keeps the wait going.
            return titles.equals(List.of(expected));
        });
    }
}
