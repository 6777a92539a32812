/*
 * Opens a stored entry holding a photo and a four-byte voice file, and works with both in
 * PhotoShowDialog from the editor's strip. Two shadows shape the environment: ScanLater keeps
 * media scanner callbacks instead of running them, and LooperToast makes creating a toast fail on
 * a thread without a looper. The photo test runs the kept callback on a fresh thread, so it passes
 * only if the editor's scan callback hands its toast to the main looper. The voice test relies on
 * Robolectric's media player shadow, told the file's duration, to follow the player from playing
 * to released.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dialog.PhotoShowDialog;

/** A saved entry with a photo and a voice note, opened from the day list; its items in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EntryPhotoTest.ScanLater.class, EntryPhotoTest.LooperToast.class})
public class EntryPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<EntryActivity> controller;
    private File photo, voice;
    private RecyclerView strip;

    /** The media scanner answers later, from a thread of its own. */
    @Implements(MediaScannerConnection.class)
    public static class ScanLater {
        /**
         * Static, so it outlives a single test; openSavedEntry clears it first.
         */
        static final List<Runnable> answers = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
            // Answers for the first path only, with a null Uri, and only once a test runs the
            // Runnable.
            answers.add(() -> callback.onScanCompleted(paths[0], null));
        }
    }

    /** As on a device, a toast needs a looper on the thread that makes it. */
    @Implements(Toast.class)
    public static class LooperToast extends ShadowToast {
        @Implementation
        protected void __constructor__(Context context) {
            // Looper.myLooper is null on a plain thread that never prepared a looper, such as the
            // binder thread below.
            if (Looper.myLooper() == null) {
                throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
            }
        }
    }

    @Before
    public void openSavedEntry() throws Exception {
        TestDiary.resetDatabase(app);
        ScanLater.answers.clear();
        photo = new File(app.getFilesDir(), "backup/IMG_20240101_090000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        voice = new File(app.getFilesDir(), "backup/AUDIO_20240101_090500.3gp");
        // Four bytes are enough for the file to exist; playback is described to ShadowMediaPlayer
        // rather than decoded.
        Files.write(voice.toPath(), new byte[]{0, 0, 0, 24});
        ArrayList<String> media = new ArrayList<>();
        media.add(photo.getPath());
        media.add(voice.getPath());
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "Walk", 2, "In the park", media));
        DiaryEntry walk = TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> !list.isEmpty()).get(0);

        controller = Robolectric.buildActivity(EntryActivity.class,
                new Intent(app, EntryActivity.class).putExtra("ENTRY_ID", walk.getEntryId())).setup();
        strip = controller.get().findViewById(R.id.entry_photo_list);
        // Once the entry is loaded, the strip holds two children: the photo at 0 and the voice
        // note at 1, the positions that open uses.
        TestDiary.waitUntil(() -> strip.getChildCount() == 2);
    }

    @After
    public void destroyScreen() {
        controller.pause().stop().destroy();
    }

    private Dialog open(int position) {
        strip.getChildAt(position).performClick();
        // Idling lets the click's posted work show the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof PhotoShowDialog && viewer.isShowing());
        return viewer;
    }

    @Test
    public void savedPhotoIsCopiedToPicturesAndScanAnswerIsToasted() throws Exception {
        open(0).findViewById(R.id.entry_item_photo_show_save).performClick();
        // The copy is expected in the public Pictures folder, in a subfolder named after the app,
        // under the photo's file name and with identical bytes.
        File copy = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + File.separator + app.getString(R.string.app_name)), photo.getName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));

        // Saving asked the scanner once, and its answer is still waiting in answers.
        assertEquals(1, ScanLater.answers.size());
        Throwable[] failure = new Throwable[1];
        Thread binder = new Thread(() -> {
            try {
                ScanLater.answers.get(0).run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A toast created off the main thread would have thrown in LooperToast and been caught
        // here.
        assertNull(failure[0]);
        // The toast text is the save string, shown only after the main looper has run.
        assertEquals(app.getString(R.string.save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyWhilePlayingClosesViewerAndReleasesPlayer() {
        // Declares the voice file as 5000 ms long with no preparation delay, so the shadow player
        // can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is made, so its state can still be read after the
        // dialog has let go of the player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Dialog viewer = open(1);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.media_zoom_audio_holder).getVisibility());
        viewer.findViewById(R.id.media_zoom_audio_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // A full back press, down then up, dismisses the dialog; the player must end in END,
        // meaning it was released.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(viewer.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
