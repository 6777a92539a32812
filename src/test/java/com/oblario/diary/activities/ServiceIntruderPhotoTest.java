/*
 * With a PIN lock and intruder selfie both on, wrong PINs typed at the Settings password row must
 * start CameraService. Robolectric only records that start, so the test runs the service itself
 * and then checks that exactly one jpg sits in files/intruder and that the intruder-alert flag is
 * set. A front-facing camera is registered with ShadowCamera so the service has a camera to open.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.oblario.diary.services.CameraService;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServiceIntruderPhotoTest {

    @Test
    @SuppressWarnings("deprecation")
    public void wrongPinWithIntruderSelfieOnSavesPhotoAndRaisesAlert() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_PASSWORD_TYPE", 1).putString("KEY_PASSWORD_PIN", "1234")
                .putBoolean("KEY_INTRUDER_SELFIE_ON", true).commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as the only camera, and it faces front.
        ShadowCamera.addCameraInfo(0, front);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_password).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // A photo is taken on every second wrong PIN.
        for (int i = 0; i < 8; i++) {
            // Eight taps of 1 make two wrong entries as long as the stored four-digit PIN, which
            // is enough for exactly one photo.
            pin.findViewById(R.id.pin_btn_1).performClick();
        }

        // Robolectric records started services in place of running them, so the intent is read
        // back and checked for CameraService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
        // The service is run by hand with the recorded intent; startCommand(0, 1) passes no flags
        // and start id 1.
        Robolectric.buildService(CameraService.class, started).create().startCommand(0, 1);

        File[] photos = new File(app.getFilesDir(), "intruder").listFiles();
        // Exactly one file shows that only one photo was saved for the two wrong entries.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("KEY_HAS_INTRUDER_ALERT", false));
    }
}
