/*
 * Opens the password row in settings while a PIN lock of 1234 is stored and drives the PIN
 * dialog's digit keys. Two digits must fill two of the four dots, sampled at their centres on the
 * rendered bitmap. A wrong four-digit entry must leave the dialog open. The right entry must lead
 * settings to open the lock chooser, which dismisses the PIN dialog.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.oblario.diary.TestDiary;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PinDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockPinDialogTest {

    /**
     * Indexed by digit value, so KEYS[3] is the button for 3.
     */
    private static final int[] KEYS = {R.id.pin_btn_0, R.id.pin_btn_1, R.id.pin_btn_2, R.id.pin_btn_3, R.id.pin_btn_4,
            R.id.pin_btn_5, R.id.pin_btn_6, R.id.pin_btn_7, R.id.pin_btn_8, R.id.pin_btn_9};

    @Test
    public void wrongPinKeepsDialogOpenRightPinDismissesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Lock type 1 with a stored PIN makes the settings row ask for that PIN before anything
        // else.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_PASSWORD_TYPE", 1).putString("KEY_PASSWORD_PIN", "1234").commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_password).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog && pin.isShowing());

        type(pin, "11");
        // Drains the main looper so the dots have redrawn before their pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two filled dots and two that stay outlines under the theme tint.
        int[] dots = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
        for (int i = 0; i < 4; i++) {
            // The centre pixel of a filled dot is opaque, alpha 255, and of an outline fully
            // transparent, alpha 0; with "11" typed, dots 0 and 1 expect 255 and dots 2 and 3
            // expect 0.
            assertEquals(i < 2 ? 255 : 0, Color.alpha(TestDiary.pixel(pin.findViewById(dots[i]), 0.5f, 0.5f)));
        }
        // Completes the entry 1111, which does not match 1234, so the dialog must stay open.
        type(pin, "11");
        assertTrue(pin.isShowing());
        type(pin, "1234");
        // Settings opens the lock chooser, whose show listener dismisses the PIN dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pin.isShowing());
    }

    private static void type(Dialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            // Subtracting the char '0' turns a digit char into its index, for example '7' minus
            // '0' gives 7; any non-digit would fall outside the array.
            dialog.findViewById(KEYS[c - '0']).performClick();
        }
    }
}
