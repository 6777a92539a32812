/*
 * Checks that paid rows in Settings stay locked until the test BillingClient reports a completed
 * purchase. Tapping a locked row opens a ShopDialog for that product. Pressing buy alone grants
 * nothing; only BillingClient.completeTestPurchase with the product id from resources unlocks the
 * row, after which the row starts its screen. A remove-ads purchase turns AdManager's ads flag
 * off. Each test builds FirstActivity and idles the main looper before opening Settings, so the
 * app's normal start-up path has run.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.ShopDialog;
import app.util.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MonetizationGateTest {

    @Test
    public void pdfRowOpensShopUntilPdfIsBoughtAndRemoveAdsTurnsAdsOff() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View pdfRow = settings.findViewById(R.id.settings_pdf_export);

        pdfRow.performClick();
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        // The shop dialog's title names the product that the row sells, here the PDF export.
        assertEquals(settings.getString(R.string.shop_title_export_pdf), shop.getBinding().inappTitle.getText().toString());
        // Buy starts a purchase but does not complete it. The next click on the row still starts
        // nothing, so the gate waits for billing to confirm the purchase.
        shop.getBinding().btnBuy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pdfRow.performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        // completeTestPurchase makes billing report the purchase as done. From then on the same
        // row starts PDFExportActivity in place of the shop.
        BillingClient.completeTestPurchase(settings.getString(R.string.inapp_pdf_export));
        pdfRow.performClick();
        assertEquals(PDFExportActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Ads are on before any purchase, so the assertion after the remove-ads purchase shows
        // that this purchase alone turned them off.
        assertTrue(AdManager.getInstance().isAdsEnabled());
        BillingClient.completeTestPurchase(settings.getString(R.string.inapp_remove_ads));
        assertFalse(AdManager.getInstance().isAdsEnabled());
    }

    @Test
    public void secondStartInOneProcessShowsPriceAndSells() {
        // The first FirstActivity runs its whole lifecycle to destroy in the same process. The
        // second start must still load product details, and a non-empty buy button text shows a
        // price arrived.
        Robolectric.buildActivity(FirstActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.settings_intruder_selfie).performClick();
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        assertFalse(shop.getBinding().btnBuy.getText().toString().isEmpty());
        BillingClient.completeTestPurchase(settings.getString(R.string.inapp_intruder_selfie));
        settings.findViewById(R.id.settings_intruder_selfie).performClick();
        assertEquals(IntruderSelfieActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
