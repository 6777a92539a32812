/*
 * Starts a GreenMail SMTPS server on a free loopback port and points the app's mailer at it
 * through the diary.mail.* and mail.smtps.* system properties. The test then takes the PIN
 * dialog's forgot-password path. The single mail received must carry the PIN that now replaces the
 * stored one, and typing that PIN into the same dialog must unlock it. @After stops the server and
 * clears every property set, so no later test reaches a dead server.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServiceRecoveryMailTest {

    /**
     * KEYS is indexed by digit, so KEYS[c - '0'] gives the button for a PIN character.
     */
    private static final int[] KEYS = {R.id.pin_btn_0, R.id.pin_btn_1, R.id.pin_btn_2, R.id.pin_btn_3, R.id.pin_btn_4,
            R.id.pin_btn_5, R.id.pin_btn_6, R.id.pin_btn_7, R.id.pin_btn_8, R.id.pin_btn_9};

    /**
     * dynamicPort lets GreenMail pick a free port, which is read back with getSmtps().getPort().
     */
    private final GreenMail mailServer = new GreenMail(
            new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());

    @After
    public void stopServer() {
        mailServer.stop();
        for (String key : new String[]{"diary.mail.host", "diary.mail.user", "diary.mail.password",
                "mail.smtps.port", "mail.smtps.ssl.trust"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void forgotPasswordMailsNewPinThatUnlocks() throws Exception {
        mailServer.start();
        // The login set here matches the user and password properties below, so the app's SMTP
        // authentication succeeds.
        mailServer.setUser("diary@127.0.0.1", "diary", "secret");
        System.setProperty("diary.mail.host", "127.0.0.1");
        System.setProperty("diary.mail.user", "diary");
        System.setProperty("diary.mail.password", "secret");
        System.setProperty("mail.smtps.port", String.valueOf(mailServer.getSmtps().getPort()));
        // Trusting the loopback host makes JavaMail accept GreenMail's test certificate without a
        // CA chain.
        System.setProperty("mail.smtps.ssl.trust", "127.0.0.1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_PASSWORD_TYPE", 1).putString("KEY_PASSWORD_PIN", "1234")
                .putString("KEY_RECOVERY_MAIL", "owner@127.0.0.1").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_password).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        pin.findViewById(R.id.forgot_password).performClick();
        pin.findViewById(R.id.send_recovery_mail).performClick();

        // Waits up to five seconds for one message, since sending runs on its own connection.
        assertTrue(mailServer.waitForIncomingEmail(5000, 1));
        assertEquals(1, mailServer.getReceivedMessages().length);
        String body = GreenMailUtil.getBody(mailServer.getReceivedMessages()[0]);
        // The PIN is read from preferences after sending, so the test checks that the mail and the
        // stored PIN agree without knowing how the new PIN is chosen.
        String newPin = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("KEY_PASSWORD_PIN", "");
        assertTrue(body.contains("Secret Diary") && body.contains("PIN is " + newPin));

        // Cancelling the recovery view returns the dialog to its keypad, where the new PIN is
        // typed.
        pin.findViewById(R.id.recovery_cancel_btn).performClick();
        for (char c : newPin.toCharArray()) {
            pin.findViewById(KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A closed dialog shows the mailed PIN unlocks.
        assertFalse(pin.isShowing());
    }
}
