// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): an interstitial that
// never loads; loadAd reports ERROR_CODE_NO_FILL, isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this throws no IllegalStateException when the ad unit ID was never set.
     */
    public void loadAd(AdRequest request) {
        loaded = false;
        AdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial has not loaded.");
        }
    }
}
