package app.util;

/**
 * Declares no members, so it behaves exactly as the SDK's RewardedAdCallback.
 */
class RewardedAdCallback extends com.google.android.gms.ads.rewarded.RewardedAdCallback {
}
