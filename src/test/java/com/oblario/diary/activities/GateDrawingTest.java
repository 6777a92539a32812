/*
 * Drives the diary editor's draw button through its paywall and into the drawing screen. A first
 * click while the finger-draw item is unbought must show the shop dialog with that item's title
 * and start no activity. After the test purchase, the same click must start DrawActivity for a
 * result. That activity is built and saved, and its result is handed back by hand. The saved PNG
 * must exist and appear as the one row in the editor's photo strip.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.dialog.ShopDialog;

/** The editor's draw button: the shop until finger draw is bought, then DrawActivity, whose PNG joins the strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GateDrawingTest {

    @Test
    public void drawButtonOpensShopUntilBoughtThenDrawingLandsInPhotoStrip() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage read permission is granted up front so the editor does not stop to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // As StartActivity's add button opens a new entry.
        Intent newEntry = new Intent(app, EntryActivity.class)
                .putExtra("DATE_SELECTED", System.currentTimeMillis()).putExtra("ENTRY_IN_LIST", -1);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, newEntry).setup();
        EntryActivity editor = controller.get();
        // Runs work the editor posted to the main looper during setup before any button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View drawButton = editor.findViewById(R.id.draw_button);

        drawButton.performClick();
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        assertEquals(editor.getString(R.string.shop_title_finger_draw), shop.getBinding().inappTitle.getText().toString());
        // Checked after the shop shows, proving the unbought click opened nothing besides the
        // dialog.
        assertNull(shadowOf(editor).getNextStartedActivity());
        shop.getBinding().shopClose.performClick();

        // The test relies on this purchase being recorded before the second click so the gate lets
        // it through.
        BillingClient.completeTestPurchase(editor.getString(R.string.inapp_finger_draw));
        drawButton.performClick();
        // Robolectric only records started activities, so the draw screen is built by hand from
        // the recorded intent.
        ShadowActivity.IntentForResult toDraw = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DrawActivity.class.getName(), toDraw.intent.getComponent().getClassName());

        ActivityController<DrawActivity> drawController = Robolectric.buildActivity(DrawActivity.class, toDraw.intent).setup();
        DrawActivity draw = drawController.get();
        draw.findViewById(R.id.save_button).performClick();
        // Delivers the draw screen's result code and intent to the editor, as the system would
        // when that screen finishes.
        shadowOf(editor).receiveResult(toDraw.intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        // Destroying the draw screen before idling lets any pending work it posted finish before
        // the strip is read.
        drawController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The drawing's file path travels back in the result extra; the file must already be on
        // disk when the result arrives.
        String path = shadowOf(draw).getResultIntent().getStringExtra("INTENT_DRAWING_PATH");
        assertTrue(new File(path).exists());
        RecyclerView strip = editor.findViewById(R.id.entry_photo_list);
        // One child: the strip starts empty for a new entry, so the drawing is its only row.
        assertEquals(1, strip.getChildCount());
        controller.pause().stop().destroy();
    }
}
