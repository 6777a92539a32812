package com.oblario.diary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.oblario.diary.database.DiamondDatabase;
import com.oblario.diary.database.DiaryRepository;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the tests share: a fresh database per test, and waits that run the main looper. */
public final class TestDiary {
    private TestDiary() {
    }

    /**
     * DiamondDatabase keeps its instance in a static field, which outlives an earlier test's
     * application: start from a database of this test's application, as a new process would.
     */
    public static void resetDatabase(Context context) {
        try {
            Field field = DiamondDatabase.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DiaryRepository.INSTANCE.initDatabase(context);
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition never held");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The colour that the view draws at a point given as fractions of its size (needs native graphics). */
    public static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1)));
    }

    /** Observes the LiveData until a delivered value matches, and returns it. */
    public static <T> T await(LiveData<T> liveData, Predicate<T> until) {
        boolean[] delivered = new boolean[1];
        liveData.observeForever(value -> delivered[0] = true);
        waitUntil(() -> delivered[0] && until.test(liveData.getValue()));
        return liveData.getValue();
    }
}
