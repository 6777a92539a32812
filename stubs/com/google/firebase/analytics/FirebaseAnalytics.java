// Stand-in for Google Analytics for Firebase (firebase-analytics, not served): a plain instance;
// the app only obtains it and logs nothing.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * Takes no Context here, unlike the SDK's getInstance(Context).
     */
    public static FirebaseAnalytics getInstance() {
        return instance;
    }
}
