package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.widget.DrawingView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryDrawingTest {

    private static void stroke(DrawingView view, float y) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, y, 0));
        for (float x = w * 0.25f; x <= w * 0.8f; x += w * 0.05f) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
    }

    @Test
    public void twoStrokesOneUndoneSavesPng() throws Exception {
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingView canvas = draw.drawingView;
        int h = canvas.getHeight();

        stroke(canvas, h / 4f);
        stroke(canvas, h * 3 / 4f);
        draw.findViewById(R.id.draw_undo_btn).performClick();
        draw.findViewById(R.id.save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        String path = shadowOf(draw).getResultIntent().getStringExtra("INTENT_DRAWING_PATH");
        byte[] file = Files.readAllBytes(Paths.get(path));
        assertEquals("\u0089PNG", new String(file, 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        int middle = png.getWidth() / 2;
        assertNotEquals(Color.WHITE, png.getPixel(middle, h / 4));
        assertEquals(Color.WHITE, png.getPixel(middle, h * 3 / 4));
    }

    @Test
    public void strokeAfterUndoKeepsChosenColourAndThickness() throws Exception {
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingView canvas = draw.drawingView;
        int h = canvas.getHeight();

        stroke(canvas, h / 4f);
        // Thick and red: the thickness menu, then the picker that a second tap on the pencil opens.
        draw.findViewById(R.id.thickness_big).performClick();
        int thick = canvas.getPaintStrokeWidth();
        draw.findViewById(R.id.draw_pencil_btn).performClick();
        draw.colorPicker.setColor(Color.RED);
        draw.findViewById(R.id.drawing_set_color_btn).performClick();
        stroke(canvas, h / 2f);
        draw.findViewById(R.id.draw_undo_btn).performClick();
        stroke(canvas, h * 3 / 4f);
        draw.findViewById(R.id.save_button).performClick();

        byte[] file = Files.readAllBytes(Paths.get(shadowOf(draw).getResultIntent().getStringExtra("INTENT_DRAWING_PATH")));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        int middle = png.getWidth() / 2;
        assertNotEquals(Color.BLACK, draw.pickedColor);
        assertEquals(Color.WHITE, png.getPixel(middle, h / 2));
        assertEquals(draw.pickedColor, png.getPixel(middle, h * 3 / 4));
        assertEquals(draw.pickedColor, png.getPixel(middle, h * 3 / 4 + thick / 2 - 2));
    }
}
