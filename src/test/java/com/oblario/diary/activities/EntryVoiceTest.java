/*
 * Records voice notes in the editor using a MediaRecorder shadow that can be made to fail in
 * prepare or stop. A successful recording is added to the strip and, once saved, is stored as a
 * 3gp file in the app's backup folder. Failures must hide the recording panel without adding
 * anything or closing the screen, and leaving mid-recording must release the recorder. The
 * shadow's switches and last instance are static, so recorderWorks resets them before each test,
 * and each test destroys its own controller.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.TestDiary;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EntryVoiceTest.Recorder.class)
public class EntryVoiceTest {

    /** The stock recorder shadow, which can fail as a device does: prepare on an unopenable file, stop with no audio yet. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Read by the next prepare or stop, so a test can arm a failure for one tap and disarm it
         * for the next.
         */
        static boolean failPrepare, failStop;
        /**
         * The recorder from the latest prepare call, kept so a test can read its state after the
         * screen has dropped it.
         */
        static Recorder last;

        @Implementation
        protected void prepare() {
            last = this;
            // IOException is checked and prepare declares no throws clause; sneakyThrow lets it
            // out unchanged, as a device's prepare would throw it.
            if (failPrepare) EntryVoiceTest.<RuntimeException>sneakyThrow(new IOException("output file cannot be opened"));
            // Without a failure, the stock shadow moves the recorder to its prepared state.
            super.prepare();
        }

        @Implementation
        protected void stop() {
            if (failStop) throw new RuntimeException("stop failed: no audio captured");
            super.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        // T is inferred as RuntimeException at the call, so no throws clause is needed; the cast
        // is erased at runtime and the original exception propagates.
        throw (T) t;
    }

    @Before
    public void recorderWorks() {
        Recorder.failPrepare = false;
        Recorder.failStop = false;
        Recorder.last = null;
    }

    @Test
    public void micRecordingGoesToStripAndIsSavedAsBackupAudio() {
        Application app = RuntimeEnvironment.getApplication();
        TestDiary.resetDatabase(app);
        // Granting RECORD_AUDIO lets the microphone tap start recording rather than ask for
        // permission.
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
        // The recording joins the strip asynchronously after stop.
        TestDiary.waitUntil(() -> strip.getChildCount() == 1);

        ((EditText) editor.findViewById(R.id.entry_title)).setText("Song");
        ((EditText) editor.findViewById(R.id.entry_text)).setText("Hummed it");
        editor.findViewById(R.id.entry_save_button).performClick();
        DiaryEntry saved = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> !list.isEmpty()).get(0);
        // The recording's path is stored as the first item of the entry's images list.
        File audio = new File(saved.getImages().get(0));
        assertEquals(new File(app.getFilesDir(), "backup"), audio.getParentFile());
        // The name must be AUDIO_, eight digits, an underscore, six digits and .3gp; the name
        // doubles as the failure message.
        assertTrue(audio.getName(), audio.getName().matches("AUDIO_\\d{8}_\\d{6}\\.3gp"));
        controller.pause().stop().destroy();
    }

    @Test
    public void failedRecorderShowsNoRecordingAndStopRightAwayKeepsScreen() {
        ActivityController<EntryActivity> controller = openNewEntry();
        EntryActivity editor = controller.get();
        View holder = editor.findViewById(R.id.audio_record_holder);

        Recorder.failPrepare = true;
        editor.findViewById(R.id.microphone_button).performClick();
        // A failing prepare leaves the recording panel hidden.
        assertEquals(View.GONE, holder.getVisibility());

        Recorder.failPrepare = false;
        Recorder.failStop = true;
        editor.findViewById(R.id.microphone_button).performClick();
        assertEquals(View.VISIBLE, holder.getVisibility());
        editor.findViewById(R.id.audio_record_stop).performClick();
        // A failing stop still hides the panel; after idling, nothing has been added and the
        // screen stays open.
        assertEquals(View.GONE, holder.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.entry_photo_list)).getChildCount());
        assertFalse(editor.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingWhileRecordingReleasesMicrophone() {
        ActivityController<EntryActivity> controller = openNewEntry();
        controller.get().findViewById(R.id.microphone_button).performClick();
        // Recorder.last is set by prepare, so it is the recorder started by this tap.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.last.getState());

        controller.get().findViewById(R.id.entry_back_button).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen releases the recorder it was still recording with.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
    }

    private ActivityController<EntryActivity> openNewEntry() {
        Application app = RuntimeEnvironment.getApplication();
        TestDiary.resetDatabase(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, EntryActivity.class)
                .putExtra("DATE_SELECTED", System.currentTimeMillis()).putExtra("ENTRY_IN_LIST", -1);
        return Robolectric.buildActivity(EntryActivity.class, intent).setup();
    }
}
