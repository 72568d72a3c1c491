package com.cyritro.countdown.activities;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract;

/**
 * Shows one countdown, opened with the long extra event_id by the list, a widget launch and
 * CountdownNotification. So far it shows the countdown's title.
 */
public class EventDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long eventId = getIntent().getLongExtra("event_id", -1L);
        Cursor cursor = getContentResolver().query(CountdownContract.EventContract.withId(eventId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                setTitle(new Countdown(cursor).getTitle());
            }
            cursor.close();
        }
    }
}
