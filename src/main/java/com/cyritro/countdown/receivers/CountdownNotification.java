/*
 * Posts a notification for the one event named by the "event" extra of the received broadcast. It
 * loads that event through the provider and posts only if the row exists and its countdown_target
 * is still in the future. Tapping the notification opens the event's detail screen with its parent
 * back stack. The event id also serves as the notification id and the pending-intent request code,
 * so a repeat for the same event replaces the earlier one.
 */
package com.cyritro.countdown.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cyritro.countdown.R;
import com.cyritro.countdown.activities.EventDetailActivity;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.util.CountdownHelper;

public class CountdownNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Long eventId = intent.getLongExtra("event", -1L);
        Cursor eventCursor = context.getContentResolver().query(CountdownContract.EventContract.withId(eventId),null,null,null,null);

        // The stored target is in seconds and is scaled to milliseconds to compare with the clock;
        // for example, a target of 90 becomes 90000. With no row it stays 0, so the time test
        // below fails.
        long countdownTarget = eventCursor.moveToFirst()
                ? eventCursor.getLong(eventCursor.getColumnIndex("countdown_target")) * 1000
                : 0L;
        boolean notifyEvent = false;
        if (System.currentTimeMillis() > countdownTarget){
            notifyEvent = false;
        }else{
            notifyEvent = true;
        }
        if (eventCursor.getCount() > 0 && notifyEvent) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
            mBuilder.setSmallIcon(R.drawable.ic_notify);
            mBuilder.setContentTitle(eventCursor.getString(eventCursor.getColumnIndex("title")));
            mBuilder.setContentText(context.getString(R.string.expire));
            Intent openEvent = new Intent(context.getApplicationContext(), EventDetailActivity.class);
            openEvent.putExtra("event_id", eventId);
            // toIntExact narrows the long id to the int that notify and getPendingIntent take.
            int notificationId = CountdownHelper.toIntExact(eventId);
            PendingIntent activityIntent = TaskStackBuilder
                    .create(context)
                    .addParentStack(EventDetailActivity.class)
                    .addNextIntent(openEvent)
                    .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(activityIntent);
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel, so the channel is created (creating
            // an existing one changes nothing) and set before build.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("1001", "COUNTDOWN", importance);
                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId("1001");
            }
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
        eventCursor.close();
    }
}
