/*
 * Switches Firebase Analytics collection on through the app's shared FirebaseAnalytics instance.
 */
package com.cyritro.countdown.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    public static void setAnalyticsEnabled(Context context)
    {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
    }
}
