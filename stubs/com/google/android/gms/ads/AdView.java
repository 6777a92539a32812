// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): a banner view that
// never gets an ad; loadAd reports ERROR_CODE_NO_FILL to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, this never throws IllegalStateException when the ad size or ad unit ID
        // is unset.
        AdRequest.reportNoFill(adListener);
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    /**
     * Does nothing here; the SDK's pause stops the banner's extra processing until resume is
     * called.
     */
    public void pause() {
    }

    public void resume() {
    }
}
