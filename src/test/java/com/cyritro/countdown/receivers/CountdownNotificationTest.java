/*
 * Follows a countdown's notification from saving, through its alarm, to the notification and the
 * detail screen that notification opens. It also checks that a boot broadcast sets the alarms
 * again. Saving goes through EditEventActivityTest.fillNew and the save menu item. Alarms are read
 * from Robolectric's ShadowAlarmManager and fired by sending their PendingIntent. The main looper
 * is then idled so the receiver runs before notifications are read from the shadow
 * NotificationManager. Target times are stored in seconds and alarm times are in milliseconds.
 */
package com.cyritro.countdown.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.cyritro.countdown.activities.EditEventActivityTest;
import com.cyritro.countdown.activities.EventDetailActivity;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Reads the first row of the event table; the test that calls it has saved a single countdown,
     * so that row is the one just saved.
     */
    private Countdown saved() {
        try (Cursor cursor = app.getContentResolver().query(EventContract.contentUri, null, null, null, null)) {
            cursor.moveToFirst();
            return new Countdown(cursor);
        }
    }

    @Test
    public void alarmFiveMinutesBeforeShowsNotificationThatOpensTheDetail() throws Exception {
        // Saving through the activity's save item is what sets the alarm read below.
        EditEventActivityTest.fillNew("Trip", true).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Countdown countdown = saved();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires five minutes before the target. For example, a target of 1 900 000 000 s
        // becomes 1 900 000 000 000 ms minus 300 000 ms, which is 1 899 999 700 000.
        assertEquals(countdown.getTargetTime() * 1000 - 5 * 60 * 1000, alarm.triggerAtTime);
        // send delivers the alarm's broadcast; it is handled once the main looper is idled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Trip", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.expire), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntents gives the intents behind the notification's PendingIntent; the last of
        // them is the activity that ends up in front.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent detail = opens[opens.length - 1];
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is handed the countdown by the long extra event_id; -1 is the default
        // when that extra is absent.
        assertEquals(countdown.getId(), detail.getLongExtra("event_id", -1));
    }

    @Test
    public void eachNotificationOpensItsOwnCountdown() throws Exception {
        // Two countdowns are saved, so two alarms fire. Each notification must carry the event_id
        // of its own countdown, matched here by title, and neither may replace the other.
        for (String title : new String[]{"Exam", "Flight home"})
            EditEventActivityTest.fillNew(title, true).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
            long id = opens[opens.length - 1].getLongExtra("event_id", -1);
            try (Cursor cursor = app.getContentResolver().query(EventContract.withId(id), null, null, null, null)) {
                cursor.moveToFirst();
                assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), new Countdown(cursor).getTitle());
            }
        }
    }

    @Test
    public void bootSchedulesAgainEveryCountdownThatNotifies() {
        // One countdown notifies and one does not; both are inserted straight through the resolver
        // rather than the edit screen.
        for (boolean notify : new boolean[]{true, false}) {
            Countdown countdown = new Countdown();
            countdown.setTitle("Exam");
            countdown.setCityId(117);
            countdown.setThemeId(40);
            countdown.setTargetTime(1_900_000_000L);
            countdown.setNotifyBeforeComplete(notify);
            app.getContentResolver().insert(EventContract.contentUri, countdown.toContentValues());
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // After boot, just the notifying countdown has an alarm. It fires at the target in
        // milliseconds minus 300 000 ms, five minutes.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1_900_000_000_000L - 300_000L, alarms.getNextScheduledAlarm().triggerAtTime);
    }
}
