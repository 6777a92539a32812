/*
 * Walks the intruder-selfie feature end to end through settings, the selfie screen, an
 * overlay-permission service and a photo viewer. Preferences and one stored photo are seeded, and
 * the item is bought through the test billing hook. The settings row must then open the selfie
 * screen, which clears the alert flag. Turning the feature on first sends the user to the overlay
 * settings without enabling it. After the grant, the validation service restarts the screen and
 * the flag is set. Finally the stored photo is opened and deleted from the grid and from disk.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.oblario.diary.services.DrawOverAppsValidationService;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.PhotoShowDialog;

/** Settings' intruder-selfie row once bought; on after the overlay grant; a stored photo viewed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GateIntruderSelfieTest {
    /**
     * Every screen built by start, kept so the After method can tear all of them down even when an
     * assertion fails midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        // Pausing, stopping and destroying in that order follows the lifecycle a device uses when
        // screens close.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * Builds and fully sets up an activity, records its controller for teardown, and drains the
     * main looper so posted startup work has run before the caller inspects views.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void boughtRowOpensSelfieScreenTurnedOnAfterOverlayGrantAndPhotoDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Seeds the alert flag as true so the later check can show that opening the selfie screen
        // resets it.
        prefs.edit().putBoolean("KEY_HAS_INTRUDER_ALERT", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Placed where the selfie screen is expected to list photos from, so its grid has one item
        // to show.
        File photo = new File(app.getFilesDir(), "intruder/intruder_1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // The purchase is completed after the settings screen exists, so the row click that
        // follows sees the item as bought.
        BillingClient.completeTestPurchase(settings.getString(R.string.inapp_intruder_selfie));
        settings.findViewById(R.id.settings_intruder_selfie).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntruderSelfieActivity.class.getName(), opened.getComponent().getClassName());

        IntruderSelfieActivity selfie = start(IntruderSelfieActivity.class, opened);
        // The default passed is true, so reading false proves the screen wrote the flag rather
        // than it being absent.
        assertFalse(prefs.getBoolean("KEY_HAS_INTRUDER_ALERT", true));
        // On: the camera permissions are held, the overlay one is not yet: its dialog opens the overlay settings.
        selfie.findViewById(R.id.intruder_selfie_on).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button sends the user to the system overlay screen; the looper is idled so
        // that launch is recorded before it is checked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(selfie).getNextStartedActivity().getAction());
        // The feature stays off at this point because the overlay permission is still missing.
        assertFalse(prefs.getBoolean("KEY_INTRUDER_SELFIE_ON", false));

        // The user grants it; the validation service brings the screen back, which turns the selfie on.
        ShadowSettings.setCanDrawOverlays(true);
        // Also started when the overlay screen was requested; its intent is reused to build the
        // service here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DrawOverAppsValidationService.class.getName(), service.getComponent().getClassName());
        // Start id 1 matches the first start of a fresh service; flags 0 means a normal start
        // rather than a redelivery.
        Robolectric.buildService(DrawOverAppsValidationService.class, service).create().startCommand(0, 1);
        // Advances the simulated clock by half a second so work the service posted with a delay
        // can run and start the screen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The relaunch is recorded on the application, so it is read from there rather than from
        // either activity.
        IntruderSelfieActivity back = start(IntruderSelfieActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getBoolean("KEY_INTRUDER_SELFIE_ON", false));

        RecyclerView grid = back.findViewById(R.id.intruder_photo_recycler);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof PhotoShowDialog && viewer.isShowing());
        viewer.findViewById(R.id.entry_item_photo_show_delete).performClick();
        // Deletion needs both the delete button and the yes button of the confirmation; only then
        // must the file and the grid item be gone.
        viewer.findViewById(R.id.yes_no_dialog_btn_yes).performClick();
        assertFalse(photo.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
