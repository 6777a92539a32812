package app.util;

import com.google.android.gms.ads.c0.b_2;

/**
 * Declares no members, so it behaves exactly as b_2.
 */
class RewardedAdCallback extends b_2 {
}
