/*
 * Runs the launcher activity on a first install and follows the lock offer. Eleven seconds of
 * simulated time let the password chooser appear; its skip button must close it, store a lock type
 * of 0 and clear the first-run flag. The start button must then open StartActivity.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialog.PasswordChooseDialog;

@RunWith(RobolectricTestRunner.class)
public class LockFirstRunTest {

    @Test
    public void firstRunOffersLockLaterLeavesNoneStartOpensCalendar() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        // Advances the main looper clock by eleven seconds so work the launcher posted with a
        // delay has run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PasswordChooseDialog && offer.isShowing());
        offer.findViewById(R.id.choose_password_skip).performClick();
        assertFalse(offer.isShowing());
        SharedPreferences prefs = first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE);
        // The default is -1, so reading 0 proves skip stored that value rather than the key being
        // absent.
        assertEquals(0, prefs.getInt("KEY_PASSWORD_TYPE", -1));
        // The default is true, so false shows skipping also marks the first run as done.
        assertFalse(prefs.getBoolean("KEY_FIRST_TIME", true));

        first.findViewById(R.id.start_app).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
