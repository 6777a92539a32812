package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.TestDiary;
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

@RunWith(RobolectricTestRunner.class)
public class EntryVoiceTest {

    @Test
    public void micRecordingGoesToStripAndIsSavedAsBackupAudio() {
        Application app = RuntimeEnvironment.getApplication();
        TestDiary.resetDatabase(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, EntryActivity.class)
                .putExtra("DATE_SELECTED", System.currentTimeMillis()).putExtra("ENTRY_IN_LIST", -1);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, intent).setup();
        EntryActivity editor = controller.get();

        editor.findViewById(R.id.microphone_button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audio_record_holder).getVisibility());
        editor.findViewById(R.id.audio_record_stop).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.audio_record_holder).getVisibility());
        RecyclerView strip = editor.findViewById(R.id.entry_photo_list);
        TestDiary.waitUntil(() -> strip.getChildCount() == 1);

        ((EditText) editor.findViewById(R.id.entry_title)).setText("Song");
        ((EditText) editor.findViewById(R.id.entry_text)).setText("Hummed it");
        editor.findViewById(R.id.entry_save_button).performClick();
        DiaryEntry saved = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> !list.isEmpty()).get(0);
        File audio = new File(saved.getImages().get(0));
        assertEquals(new File(app.getFilesDir(), "backup"), audio.getParentFile());
        assertTrue(audio.getName(), audio.getName().matches("AUDIO_\\d{8}_\\d{6}\\.3gp"));
        controller.pause().stop().destroy();
    }
}
