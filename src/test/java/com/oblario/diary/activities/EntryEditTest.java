/*
 * Opens one stored entry in the editor the way the day list does, then checks editing, deleting,
 * choosing a mood, viewing and deleting a photo, and leaving with and without changes. Each test
 * starts from a reset database holding that single entry, whose generated id is read back before
 * the editor is started with it. Every screen is started through start, so teardown can destroy
 * them all, including the mood list. Checks on stored data go through awaitRow, which waits on
 * that same row rather than the whole list, so an edit must update the row in place.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.dialog.PhotoShowDialog;
import app.util.AppUtils;

/** A saved entry (two days ago, mood 2, one photo) opened from the day list: edit, delete, mood, viewer, leave. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started through start, kept in order so destroyScreens can
     * pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private DiaryEntry walk;
    private File photo;
    private EntryActivity editor;

    @Before
    public void openSavedEntry() throws Exception {
        TestDiary.resetDatabase(app);
        // The photo is PNG data under a .jpg name in the app's backup folder; the photo test
        // expects saving to remove this file.
        photo = new File(app.getFilesDir(), "backup/IMG_20240101_090000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getPath());
        // Two days before now at hour nine, so the entry is not on today's date and the date check
        // after an edit is meaningful.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(day.getTime(), "Walk", 2, "In the park", images));
        // Insertion is asynchronous; waiting for a non-empty list yields the row together with its
        // generated id.
        walk = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> !list.isEmpty()).get(0);

        // As EntryListActivity opens a tapped entry.
        editor = start(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("ENTRY_ID", walk.getEntryId()));
        // The editor fills its fields only after loading the row, so setup waits until the title
        // is shown before any test acts.
        TestDiary.waitUntil(() -> field(R.id.entry_title).getText().toString().equals("Walk"));
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    @Test
    public void editedTitleUpdatesSameEntryKeepingItsDate() {
        // The delete button is visible because an existing entry was opened.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.entry_delete_button).getVisibility());
        field(R.id.entry_title).setText("Long walk");
        editor.findViewById(R.id.entry_save_button).performClick();

        DiaryEntry row = awaitRow(e -> e.getTitle().equals("Long walk"));
        // The date is compared with the stored one, so saving an edit must not reset it to the
        // time of saving.
        assertEquals(walk.getDate(), row.getDate());
        assertEquals("In the park", row.getText());
    }

    @Test
    public void trashAfterYesDeletesEntryAndLeaves() {
        editor.findViewById(R.id.entry_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();

        // Deleting the only entry empties the list, and the screen then finishes.
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), List::isEmpty);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void moodPickedInMoodListIsSavedWithEntry() {
        editor.findViewById(R.id.entry_mood).performClick();
        ShadowActivity.IntentForResult toMoods = shadowOf(editor).getNextStartedActivityForResult();
        // The mood list receives the entry's current mood, 2, as its selection.
        assertEquals(2, toMoods.intent.getIntExtra("SELECTED_MOOD", 0));
        MoodListActivity moods = start(MoodListActivity.class, toMoods.intent);
        RecyclerView list = moods.findViewById(R.id.mood_list_recycler);
        // Scrolling and idling make the adapter bind position 2, so its view holder exists to be
        // clicked; the saved mood then reads 3.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(moods.isFinishing());

        // The editor gets the mood screen's own result code with no data Intent, as after a real
        // finish.
        shadowOf(editor).receiveResult(toMoods.intent, shadowOf(moods).getResultCode(), null);
        editor.findViewById(R.id.entry_save_button).performClick();
        // Waiting for any mood other than 2 avoids matching the row before the save has landed.
        assertEquals(3, awaitRow(e -> e.getMood() != 2).getMood());
    }

    @Test
    public void moodListClosedWithoutPickKeepsMood() {
        editor.findViewById(R.id.entry_mood).performClick();
        ShadowActivity.IntentForResult toMoods = shadowOf(editor).getNextStartedActivityForResult();
        MoodListActivity moods = start(MoodListActivity.class, toMoods.intent);
        // As when the interstitial shown on back is closed: the mood screen ends with no result set.
        moods.onClosed(moods.getResources().getInteger(R.integer.Back));
        assertTrue(moods.isFinishing());

        shadowOf(editor).receiveResult(toMoods.intent, shadowOf(moods).getResultCode(), null);
        // A changed title gives the wait below something to match, since the mood itself is
        // expected to stay 2.
        field(R.id.entry_title).setText("Long walk");
        editor.findViewById(R.id.entry_save_button).performClick();
        assertEquals(2, awaitRow(e -> e.getTitle().equals("Long walk")).getMood());
    }

    @Test
    public void photoFromStripIsShownThenRemovedOnSave() {
        RecyclerView strip = editor.findViewById(R.id.entry_photo_list);
        // The strip fills after the entry loads, so its one child may not exist right away.
        TestDiary.waitUntil(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof PhotoShowDialog && viewer.isShowing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.entry_item_photo_show_image).getVisibility());

        viewer.findViewById(R.id.entry_item_photo_show_delete).performClick();
        // Confirming in the yes/no dialog closes the viewer too, and the strip then drops the
        // photo.
        viewer.findViewById(R.id.yes_no_dialog_btn_yes).performClick();
        assertFalse(viewer.isShowing());
        TestDiary.waitUntil(() -> strip.getChildCount() == 0);
        editor.findViewById(R.id.entry_save_button).performClick();

        awaitRow(e -> e.getImages().isEmpty());
        // Saving without the photo also deletes its file from disk.
        assertFalse(photo.exists());
    }

    @Test
    public void leavingUntouchedEntryAsksNothing() {
        editor.findViewById(R.id.entry_back_button).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingWithChangesAsksThenDiscards() {
        field(R.id.entry_text).setText("In the rain");
        editor.findViewById(R.id.entry_back_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(AppUtils.getLocalizedString(editor, R.string.discard_changes_text),
                ((TextView) ask.findViewById(R.id.yes_no_dialog_popup_text)).getText().toString());
        // With unsaved text, the editor asks first and stays open until the question is answered.
        assertFalse(editor.isFinishing());

        ask.findViewById(R.id.yes_no_dialog_btn_no).performClick();
        assertTrue(editor.isFinishing());
        // Answering no discards the changes and ends the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private EditText field(int id) {
        return editor.findViewById(id);
    }

    private DiaryEntry awaitRow(java.util.function.Predicate<DiaryEntry> until) {
        // The null check covers the row not having been delivered yet; the caller's predicate then
        // picks out the wanted state.
        return TestDiary.await(DiaryRepository.INSTANCE.getEntryById(walk.getEntryId()), e -> e != null && until.test(e));
    }
}
