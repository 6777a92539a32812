/*
 * Drives the editor for a new entry through the save button's two states and checks the result in
 * the database. With only text entered, the save button shows its grey drawable and a click only
 * toasts a request for title and text. Once a title is typed, the button switches to the normal
 * drawable and a click stores the entry. The stored row arrives asynchronously, so the test
 * observes the repository's list and pumps the main looper until the titled row appears.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;

import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DiaryEntrySaveTest {

    @Test
    public void newEntryNeedsTitleThenLandsInDatabase() throws Exception {
        // These extras open the editor as for a new entry at the current time, not for an existing
        // one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra("DATE_SELECTED", System.currentTimeMillis()).putExtra("ENTRY_IN_LIST", -1);
        EntryActivity editor = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();

        ImageView save = editor.findViewById(R.id.entry_save_button);
        ((EditText) editor.findViewById(R.id.entry_text)).setText("Met an old friend");
        assertEquals(R.drawable.btn_done_grey, shadowOf(save.getDrawable()).getCreatedFromResId());
        save.performClick();
        assertEquals(AppUtils.getLocalizedString(editor, R.string.enter_title_and_text), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.entry_title)).setText("Coffee");
        assertEquals(R.drawable.btn_done, shadowOf(save.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.entry_save_button).performClick();

        LiveData<List<DiaryEntry>> all = DiaryRepository.INSTANCE.getAllEntries();
        DiaryEntry[] saved = new DiaryEntry[1];
        // observeForever keeps the LiveData active without a lifecycle owner; the one-element
        // array lets the lambda hand back the match.
        all.observeForever(entries -> {
            for (DiaryEntry e : entries) if (e.getTitle().equals("Coffee")) saved[0] = e;
        });
        // Polls at most 100 times 50 ms, about five seconds, idling the main looper each time so
        // posted LiveData updates get delivered.
        for (int i = 0; i < 100 && saved[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(saved[0]);
        assertEquals("Met an old friend", saved[0].getText());
    }
}
