package com.cyritro.countdown.activities;

import android.app.Activity;
import android.os.Bundle;

import com.cyritro.countdown.util.TestEventSeeder;

/**
 * Opened from the debug_mode setting: inserts the sample countdowns and closes.
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestEventSeeder.insertTestEvents(this);
        finish();
    }
}
