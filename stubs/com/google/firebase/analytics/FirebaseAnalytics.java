// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here): logs
// locally through android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only logs the value and changes nothing, unlike the library's setting, which turns
     * collection on or off.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseAnalytics", "Analytics collection " + (enabled ? "enabled" : "disabled"));
    }
}
