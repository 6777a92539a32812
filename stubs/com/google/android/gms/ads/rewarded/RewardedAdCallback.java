// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): show callbacks of a
// rewarded ad. No member of it is called, and the stand-in never shows a rewarded ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
}
