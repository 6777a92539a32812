/*
 * Picks a wide two-colour image through the editor's gallery button, rotates it right, crops it
 * and checks the stored result. The pick is answered with a file URI by hand, as the system picker
 * would return one. The one file written to the backup folder is decoded and its colours are
 * sampled to prove the rotation turned it clockwise. The editor's photo strip must then show one
 * row for the new photo.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCropTest {

    @Test
    public void pickedPhotoRotatedAndCroppedIsSavedToBackupAndStrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio are granted as well so no permission prompt can block the editor while
        // it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A wide picture, red on the left half and blue on the right.
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wide);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Covers x 100 to 200 of the 200 by 100 image, the right half, leaving the left half red.
        canvas.drawRect(100, 0, 200, 100, blue);
        // Written to the cache folder, away from the backup folder that is counted after the crop.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, EntryActivity.class).putExtra("DATE_SELECTED", System.currentTimeMillis());
        EntryActivity editor = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        editor.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Answers the gallery request as the system picker would: result OK with the picked file's
        // URI as the intent's data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor.findViewById(R.id.rotate_right).performClick();
        editor.findViewById(R.id.crop_button).performClick();
        // Drains posted work so the cropped file is written and the strip updated before either is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(app.getFilesDir(), "backup").listFiles();
        // Exactly one file: the crop stores a single image, and the picked source is not copied
        // there.
        assertEquals(1, saved.length);
        Bitmap square = BitmapFactory.decodeFile(saved[0].getPath());
        // Turned clockwise, the left (red) half is on top.
        int middle = square.getWidth() / 2;
        // Sampling at a quarter and three quarters of the height keeps both points well clear of
        // the colour boundary in the middle.
        assertEquals(Color.RED, square.getPixel(middle, square.getHeight() / 4));
        assertEquals(Color.BLUE, square.getPixel(middle, square.getHeight() * 3 / 4));

        RecyclerView strip = editor.findViewById(R.id.entry_photo_list);
        assertEquals(1, strip.getChildCount());
    }
}
