/*
 * On any broadcast, reads every event flagged notify_before_complete = 1 through the provider. It
 * hands each event's id and countdown_target to CountdownHelper.scheduleNotification, then closes
 * the cursor.
 */
package com.cyritro.countdown.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.util.CountdownHelper;

public class CountdownBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver resolver = context.getContentResolver();
        // No projection is passed, so all columns come back and getColumnIndex can find _id and
        // countdown_target.
        Cursor activeEvents = resolver.query(CountdownContract.EventContract.CONTENT_URI, null, "notify_before_complete = 1", null, null);
        while (activeEvents.moveToNext()) {
            Long eventId = activeEvents.getLong(activeEvents.getColumnIndex("_id"));
            Long countdownTarget = activeEvents.getLong(activeEvents.getColumnIndex("countdown_target"));
            CountdownHelper.scheduleNotification(context, eventId, countdownTarget);
        }
        activeEvents.close();
    }
}
