/*
 * Static helpers for countdown events: reading and deleting event rows through the content
 * resolver, arming and cancelling the alarm broadcast sent to CountdownNotification, and computing
 * remaining time, display text sizes and epoch timestamps. Event target times are handled in epoch
 * seconds and multiplied by 1000 wherever milliseconds are needed. Alarms are keyed by the event
 * id narrowed with toIntExact and used as the PendingIntent request code, so scheduleNotification,
 * cancelAlarm and deleteEvent only refer to the same alarm when they are given the same id.
 */
package com.cyritro.countdown.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.place.PlaceDatabase;
import app.timeutil.Duration;

import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.receivers.CountdownNotification;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Provides utility methods
 *
 */
public class CountdownHelper {
    /**
     * Looks the id up in the PlaceDatabase singleton and returns that record's name.
     */
    public static String getCityName(int id) {
        PlaceDatabase placeDatabase = PlaceDatabase.getInstance();
        return placeDatabase.getRecord(id).getName();
    }

    /**
     * On Marshmallow and later this goes through ContextCompat; older releases use the
     * single-argument Resources.getColor.
     */
    public static int getColorCompat(final Context context, final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        }
        return context.getResources().getColor(id);
    }

    /**
     * Cancels only when the event row exists and its alarm_on_complete column is positive. A null
     * cursor or an empty result leaves any alarm in place. The Intent here carries no "event"
     * extra, but PendingIntent matching ignores extras, so it still matches the one built in
     * scheduleNotification through the same component and request code.
     */
    public static void cancelAlarm(final Context context, final long id) {

        final Cursor cursor = context.getContentResolver().query(CountdownContract.EventContract.withId(id), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0 && cursor.getInt(cursor.getColumnIndex("alarm_on_complete")) > 0) {
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                final Intent intent = new Intent(context, CountdownNotification.class);
                final PendingIntent displayIntent = PendingIntent.getBroadcast(context, CountdownHelper.toIntExact(id), intent, 0);
                if (alarmManager != null) {
                    alarmManager.cancel(displayIntent);
                }
            }
            cursor.close();
        }
    }

    /**
     * Cancels the row's alarm when alarm_on_complete is set, then deletes the row by _id. Unlike
     * cancelAlarm, it reads the first row without a count check.
     */
    public static void deleteEvent(final Context context, final long id) {
        final Cursor cursor = context.getContentResolver().query(CountdownContract.EventContract.withId(id), null, null, null, null);
        cursor.moveToFirst();

        if (cursor.getInt(cursor.getColumnIndex("alarm_on_complete")) > 0) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, CountdownNotification.class);
            final PendingIntent displayIntent = PendingIntent.getBroadcast(context, CountdownHelper.toIntExact(id), intent, 0);
            alarmManager.cancel(displayIntent);
        }
        context.getContentResolver().delete(CountdownContract.EventContract.contentUri, "_id=" + id, null);
        cursor.close();
    }

    /**
     * Returns true only when there is an active network and it reports CONNECTED. A connecting or
     * absent network gives false.
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Schedules a wake-up broadcast five minutes before the target, which is given in epoch
     * seconds. For example, target 1,700,000,000 fires at 1,700,000,000,000 − 300,000 =
     * 1,699,999,700,000 ms. FLAG_UPDATE_CURRENT refreshes the "event" extra on an existing
     * PendingIntent with the same id, and set() on the same PendingIntent replaces its earlier
     * alarm.
     */
    public static void scheduleNotification(final Context context, final long id, final long target) {
        final Intent intent = new Intent(context.getApplicationContext(), CountdownNotification.class).putExtra("event", id);
        final PendingIntent displayIntent = PendingIntent.getBroadcast(context.getApplicationContext(), CountdownHelper.toIntExact(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, target * 1000L - 5 * 60 * 1000L, displayIntent);
    }

    /**
     * Whole days between now and the target are found by integer division, which truncates toward
     * zero before the round. The sign is then dropped, so past and future targets size alike.
     * Under 100 days gives 45, 100 to 9999 gives 25, and 10000 or more gives 22; for example, a
     * target 150 days away returns 25.
     */
    public static int getDaysTextSize(long targetTime) {
        int diffInDays = Math.round((System.currentTimeMillis()/1000L - targetTime) / 86400);
        diffInDays = diffInDays * -1;

        if(diffInDays < 0){
            diffInDays = diffInDays * -1;
        }

        if(diffInDays > 99 && diffInDays < 10000){
            return 25; // smaller text
        }else if(diffInDays > 9999){
            return 22; // even smaller text
        }else{
            return 45; // default size
        }
    }

    /**
     * Uses the same day count as getDaysTextSize but keeps the sign. A target in the past yields a
     * negative count and always falls through to 45.
     */
    public static int getHoursTextSize(long targetTime) {
        int diffInDays = Math.round((System.currentTimeMillis()/1000L - targetTime) / 86400);
        diffInDays = diffInDays * -1;

        if(diffInDays > 99 && diffInDays < 10000){
            return 30;
        }else if(diffInDays > 9999){
            return 28;
        }else{
            return 45;
        }
    }

    /**
     * deletes all events
     *
     * @param context app context
     */
    public static void deleteAllEvents(final Context context) {
        context.getContentResolver().delete(CountdownContract.EventContract.contentUri, null, null);
    }


    /**
     * True for the large and xlarge screen-size buckets, compared through the masked screenLayout
     * value.
     */
    public static boolean isTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The target, in seconds, is first passed through TimeFormatter.toZoneEpoch with the offset
     * and then scaled to milliseconds. A future target returns the time left. A passed target
     * returns zero when reset is set, otherwise the time elapsed since it. For example, a target
     * 10 s ago gives a difference of −10000 ms, which becomes 0 or 10000.
     */
    public static Duration getCountdownTime(final long target, final int offset, boolean reset, final boolean showSeconds) {
        final long zoneTarget = TimeFormatter.toZoneEpoch(target, offset) * 1000L;
        final long now = new Date().getTime();

        // This value is built before the sign check and is returned only when the difference is
        // zero or positive.
        final Duration duration = new Duration(zoneTarget - now, showSeconds);

        if (zoneTarget - now < 0) {
            if (reset) {
                return new Duration(0, showSeconds);
            }
            return new Duration((zoneTarget - now) * -1, showSeconds);
        }
        return duration;
    }

    /**
     * The month is zero-based, following Calendar.MONTH. A null or empty zone falls back to UTC,
     * and TimeZone.getTimeZone gives GMT for an unrecognised ID.
     */
    public static long getTimestamp(int year, int month, int day, int hour, int minute, String timeZone) {
        String zone = timeZone;
        if (zone == null || zone.isEmpty()) {
            zone = "UTC";
        }
        TimeZone tz = TimeZone.getTimeZone(zone);
        Calendar cal = Calendar.getInstance(tz);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // Calendar.getInstance starts from the current instant, so seconds and milliseconds are
        // zeroed to make the result land exactly on the minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Returns epoch seconds, the unit the other helpers here expect.
        return cal.getTimeInMillis() / 1000L;
    }
    /**
     * Casts to int and back; any change means the value was out of range. For example, 2147483648L
     * casts to −2147483648, so it throws. This guards the event ids used as PendingIntent request
     * codes.
     */
    public static int toIntExact(long value) {
        if ((int)value != value) {
            throw new IllegalArgumentException(
                    value + " cannot be cast to int without changing its value.");
        }
        return (int)value;
    }
}
