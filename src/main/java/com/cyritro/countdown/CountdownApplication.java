package com.cyritro.countdown;

import com.cyritro.countdown.util.AnalyticsHelper;

public class CountdownApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after BaseApplication.onCreate, so database setup and first-run handling finish
        // before analytics is enabled.
        AnalyticsHelper.setAnalyticsEnabled(this);
    }

    public void handleException(Exception ex) {
        // No exceptions handled in Countdown
    }

    public void logMessage(String tag, String message) {
        // No logging in Countdown apps
    }
}
