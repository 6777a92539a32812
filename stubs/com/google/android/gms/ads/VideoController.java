// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): video state of a
// native ad.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    /**
     * Stored but never called here; the SDK calls onVideoEnd when an ad's video finishes.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasVideoContent() {
        // The stand-in never loads a native ad, so no controller ever has video.
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
