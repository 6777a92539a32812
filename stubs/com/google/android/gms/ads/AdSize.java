// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width; height chosen by the SDK from the screen height (-2 = auto). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
