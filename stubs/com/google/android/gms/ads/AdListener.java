// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): no ad network is reached,
// so every load ends in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL). Called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
