// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
// logs locally through android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.w("FirebaseCrashlytics", message);
    }
}
