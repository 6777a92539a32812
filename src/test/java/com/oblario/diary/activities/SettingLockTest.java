/*
 * Each test opens Settings, picks a lock type in the chooser and drives its set-up screen with
 * simulated keys, touches or wheel drags. It then checks the stored preferences and that the
 * Settings password row asks for, and accepts, that same lock. The settings field always holds the
 * most recently opened Settings: start() reads the next started intent from it, and unlockDialog()
 * clicks its password row, so openSettings must run first. Every controller is kept in started and
 * torn down after the test. Native graphics mode makes the wheel pixel reads return real rendered
 * colours.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.PatternUnlockDialog;

import com.oblario.diary.TestDiary;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.pattern.MyPatternLayout;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** PIN, pattern and safe set from the Settings lock chooser and then unlocking; the recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingLockTest {

    /**
     * KEYS is indexed by digit, so a PIN character maps to its button through c - '0'.
     */
    private static final int[] KEYS = {R.id.pin_btn_0, R.id.pin_btn_1, R.id.pin_btn_2, R.id.pin_btn_3, R.id.pin_btn_4,
            R.id.pin_btn_5, R.id.pin_btn_6, R.id.pin_btn_7, R.id.pin_btn_8, R.id.pin_btn_9};
    /**
     * DOTS is indexed by dot number 1 to 9. Slot 0 is filler so that a pattern digit can be used
     * as the index directly.
     */
    private static final int[] DOTS = {0, R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6,
            R.id.img7, R.id.img8, R.id.img9};

    /**
     * JUnit creates a new instance for each test, so these fields, and the started list, are fresh
     * every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private final List<ActivityController<?>> started = new ArrayList<>();
    private SettingsActivity settings;

    @After
    public void destroyScreens() {
        // Destroying each screen stops observers and windows from one test leaking into the next.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    @Test
    public void pinNeedsMatchingEntriesThenUnlocks() {
        Activity pinSet = choose(R.id.btn_choise_pin, PinSetActivity.class);
        ((EditText) pinSet.findViewById(R.id.pin_edit_1)).setText("2580");
        ((EditText) pinSet.findViewById(R.id.pin_edit_2)).setText("2581");
        pinSet.findViewById(R.id.dialog_password_ok_text).performClick();
        // Entries that differ show the no-match toast and store nothing.
        assertEquals(app.getString(R.string.pass_no_match), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("KEY_PASSWORD_PIN"));

        ((EditText) pinSet.findViewById(R.id.pin_edit_2)).setText("2580");
        pinSet.findViewById(R.id.dialog_password_ok_text).performClick();
        // Matching entries store the PIN with type 1 and finish the set-up screen.
        assertEquals("2580", prefs.getString("KEY_PASSWORD_PIN", ""));
        assertEquals(1, prefs.getInt("KEY_PASSWORD_TYPE", 0));
        assertTrue(pinSet.isFinishing());

        Dialog pin = unlockDialog();
        // Each character is mapped to its key button through KEYS.
        for (char c : "2580".toCharArray()) pin.findViewById(KEYS[c - '0']).performClick();
        assertUnlocked(pin);
    }

    @Test
    public void patternNeedsFourDotsAndRedrawThenUnlocks() {
        Activity patternSet = choose(R.id.btn_choise_pattern, PatternSetActivity.class);
        // The pad places its dots when its window gains focus.
        patternSet.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        View pad = patternSet.findViewById(R.id.my_pattern_lock);
        View ok = patternSet.findViewById(R.id.ok_pattern_text);
        // Three dots leave the OK button invisible, so a pattern needs at least four.
        draw(pad, 1, 4, 7);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        draw(pad, 1, 4, 7, 8);
        // OK accepts the first drawing. The identical second drawing confirms it and saves the dot
        // numbers in order, so 1-4-7-8 is stored as "1478".
        ok.performClick();
        draw(pad, 1, 4, 7, 8);
        assertEquals("1478", prefs.getString("KEY_PASSWORD_PATTERN", ""));
        assertEquals(2, prefs.getInt("KEY_PASSWORD_TYPE", 0));
        assertTrue(patternSet.isFinishing());

        Dialog unlock = unlockDialog();
        // The unlock dialog's pad also places its dots only on a window focus change.
        unlock.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        draw(unlock.findViewById(R.id.my_pattern_lock), 1, 4, 7, 8);
        assertUnlocked(unlock);
    }

    @Test
    public void patternSetupGestureStartingBetweenDotsStartsOver() {
        Activity patternSet = choose(R.id.btn_choise_pattern, PatternSetActivity.class);
        patternSet.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        MyPatternLayout pad = patternSet.findViewById(R.id.my_pattern_lock);
        draw(pad, 1, 4, 7, 8);
        // The pad reset after the accepted pattern and open again; the next gesture starts between dots 1 and 2.
        pad.reset();
        pad.setEnabled(true);
        View one = pad.findViewById(DOTS[1]);
        View two = pad.findViewById(DOTS[2]);
        // The x is the midpoint between dot 1's right edge and dot 2's left edge, at the row's
        // centre height, so the press lands on no dot. The saved "3698" shows the pattern starts
        // at the first dot reached.
        touch(pad, MotionEvent.ACTION_DOWN, (one.getX() + two.getX() + one.getWidth()) / 2f, one.getY() + one.getHeight() / 2f);
        for (int dot : new int[]{3, 6, 9, 8}) {
            View view = pad.findViewById(DOTS[dot]);
            touch(pad, MotionEvent.ACTION_MOVE, view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
        }
        touch(pad, MotionEvent.ACTION_UP, 0, 0);
        patternSet.findViewById(R.id.ok_pattern_text).performClick();
        draw(pad, 3, 6, 9, 8);
        assertEquals("3698", prefs.getString("KEY_PASSWORD_PATTERN", ""));
        // Back in the foreground, the screen asks for the saved pattern.
        ((DiaryApplication.ReturnListener) patternSet).onReturnToForeground();
        // The return to the foreground must show a showing PatternUnlockDialog, not a PIN dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PatternUnlockDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void safeSavesWheelStopsThenUnlocks() {
        Activity safeSet = choose(R.id.btn_choise_safe, SafeSetActivity.class);
        // The small wheel's zero notch sits at the top until the wheel turns (ring radius 58 of 300).
        View smallWheel = safeSet.findViewById(R.id.imgSmallWheel);
        // Before the turn the sampled point is fully transparent. After a 70-degree drag it reads
        // 255, which shows the wheel image itself rotated and not just the stored value.
        assertEquals(0, Color.alpha(TestDiary.pixel(smallWheel, 0.5f, 0.5f - 58f / 300)));
        turnSmallWheel(safeSet.findViewById(R.id.imgMask), 70);
        assertEquals(255, Color.alpha(TestDiary.pixel(smallWheel, 0.5f, 0.5f - 58f / 300)));
        safeSet.findViewById(R.id.set_safe_text).performClick();
        // The 70-degree drag settles at 72, so the stored value is the wheel's settled position,
        // not the raw drag angle. abs() accepts either sign.
        assertEquals(72, Math.abs(prefs.getInt("KEY_PASSWORD_SAFE_SMALL_WHEEL", 0)));
        // The default of 1 means this check only passes if 0 was actually stored for the untouched
        // big wheel.
        assertEquals(0, prefs.getInt("KEY_PASSWORD_SAFE_BIG_WHEEL", 1));
        assertEquals(3, prefs.getInt("KEY_PASSWORD_TYPE", 0));

        Dialog unlock = unlockDialog();
        View mask = unlock.findViewById(R.id.imgMask);
        turnSmallWheel(mask, 70);
        // After the wheel is turned to the stored position, a tap at the mask's centre is what
        // leads to the combination being checked.
        touch(mask.getParent(), MotionEvent.ACTION_DOWN, mask.getWidth() / 2f, mask.getHeight() / 2f);
        touch(mask.getParent(), MotionEvent.ACTION_UP, mask.getWidth() / 2f, mask.getHeight() / 2f);
        assertUnlocked(unlock);
    }

    @Test
    public void recoveryMailRejectsMismatchAndStoresMatch() {
        openSettings().findViewById(R.id.settings_recovery_mail).performClick();
        Activity mail = start(PasswordRecoveryMailActivity.class);
        // Accepting consent is stored as a flag before any address is entered.
        mail.findViewById(R.id.recovery_mail_consent_accept).performClick();
        assertTrue(prefs.getBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", false));

        EditText first = mail.findViewById(R.id.recovery_edit_1);
        EditText second = mail.findViewById(R.id.recovery_edit_2);
        first.setText("me@example.com");
        second.setText("me@example.org");
        mail.findViewById(R.id.recovery_set).performClick();
        assertEquals(app.getString(R.string.recovery_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("KEY_RECOVERY_MAIL"));

        // A second entry that differs only in letter case counts as a match. The address stored
        // and shown is the first entry as typed.
        second.setText("Me@Example.com");
        mail.findViewById(R.id.recovery_set).performClick();
        assertEquals("me@example.com", prefs.getString("KEY_RECOVERY_MAIL", ""));
        assertEquals("me@example.com", ((TextView) mail.findViewById(R.id.recovery_mail_label)).getText().toString());
    }

    private SettingsActivity openSettings() {
        // setup() brings Settings to resumed; keeping the controller lets @After destroy it and
        // updating settings points later helpers at this screen.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        started.add(controller);
        settings = controller.get();
        return settings;
    }

    /** Opens the lock chooser from the Settings password row and starts the chosen set-up screen. */
    private Activity choose(int option, Class<? extends Activity> screen) {
        openSettings().findViewById(R.id.settings_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return start(screen);
    }

    private Activity start(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // launch. The class check fails at once if the chooser opened a different screen.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        // Idling lets work the set-up screen posts during setup finish before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The Settings password row now asks for the lock just set. */
    private Dialog unlockDialog() {
        settings.findViewById(R.id.settings_password).performClick();
        // Idling runs the click's posted work, so the dialog it opens is already shown when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Settings answers a right lock by opening the chooser, whose show listener closes the lock dialog. */
    private static void assertUnlocked(Dialog dialog) {
        // The chooser's show listener runs on the main looper, so idling must come before checking
        // that the lock dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void draw(View pad, int... dots) {
        for (int i = 0; i < dots.length; i++) {
            View dot = pad.findViewById(DOTS[dots[i]]);
            // The first dot gets ACTION_DOWN and each later one ACTION_MOVE, always at the dot's
            // centre in the pad's own coordinates. An ACTION_UP at the origin then ends the
            // gesture.
            touch(pad, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    dot.getX() + dot.getWidth() / 2f, dot.getY() + dot.getHeight() / 2f);
        }
        touch(pad, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Drags on the small (innermost) ring around the wheels' centre, then lets the wheel settle. */
    private static void turnSmallWheel(View mask, int degrees) {
        float centre = mask.getWidth() / 2f;
        // The drag follows a circle of 0.18 times the mask's width around its centre, on the small
        // ring.
        float radius = mask.getWidth() * 0.18f;
        // Steps of 5 degrees from 0 up to the target, inclusive: 70 degrees gives a DOWN and 14
        // MOVEs. Subtracting the sine makes the angle grow counterclockwise on screen, since y
        // grows downward.
        for (int angle = 0; angle <= degrees; angle += 5) {
            double rad = Math.toRadians(angle);
            touch(mask.getParent(), angle == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    centre + (float) (radius * Math.cos(rad)), centre - (float) (radius * Math.sin(rad)));
        }
        touch(mask.getParent(), MotionEvent.ACTION_UP, centre, centre);
        // The final idle lets the wheel's posted settling run before the caller reads pixels or
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Object view, int action, float x, float y) {
        // obtain(downTime, eventTime, action, x, y, metaState) builds a single-pointer event. The
        // parameter is an Object so a ViewParent from getParent() can be passed in and cast to
        // View.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ((View) view).dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool once dispatch has finished with it.
        event.recycle();
    }
}
