// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): initialisation with no
// mediation adapters, so the status map is empty.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = Collections.emptyMap();
        if (listener != null) {
            // Calls the listener at once, on the caller's thread; the SDK calls it later, once
            // initialization completes.
            listener.onInitializationComplete(() -> adapters);
        }
    }
}
