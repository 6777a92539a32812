// Stand-in for the Unity Ads SDK 3.x (not served): no ad network is reached, so no placement is ever
// ready; show reports SHOW_ERROR to the listeners.
package com.unity3d.ads;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static String gameId;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void initialize(Activity activity, String gameId) {
        // Only stores the id and contacts nothing, so no listener ever gets onUnityAdsReady, as it
        // would from the SDK.
        UnityAds.gameId = gameId;
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No placement is ready");
        }
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }
}
