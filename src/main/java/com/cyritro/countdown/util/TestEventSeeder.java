/*
 * Seeds the countdown content provider with ten sample events and writes directory listings to the
 * verbose log. Each private insert method fills a fresh Countdown with a title, target time, city
 * id, theme id, display and completion flags, creation time and location alias. It then turns the
 * event into ContentValues and inserts one row at EventContract.contentUri. insertTestEvents runs
 * all ten in a fixed order. The logging methods pass the app's cache or files directory to
 * logDirectoryContents, which prints each entry's index and name.
 */
package com.cyritro.countdown.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract;

import app.timeutil.TimeFields;

import java.io.File;
import java.util.Calendar;

public class TestEventSeeder {

    private static void insertAdelaideEvent(Context context) {
        // Most seeds pass an offset from now to timeFromNow and convert the result with toSeconds
        // before setTargetTime; only Moscow builds its target from calendar fields instead.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(25000L));

        Countdown event = new Countdown();
        event.setTitle("Test ADELAIDE");
        event.setTargetTime(targetTime);
        event.setCityId(5); // Adelaide
        event.setThemeId(1);

        // Only this seed and Baker Island turn the clock tick on; the other eight leave it off.
        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(true);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("Adelaide event alias");

        // The event is flattened to ContentValues and handed to the content resolver, which routes
        // the insert to the provider registered for EventContract.contentUri.
        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertBakerIslandEvent(Context context) {
        // 3*60*60*1000L is three hours in milliseconds, so this event falls due three hours after
        // seeding.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(3*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test BAKER ISLAND");
        event.setTargetTime(targetTime);
        event.setCityId(3399); // Baker Island
        event.setThemeId(30);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(true);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("Baker Island event alias");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertCasablancaEvent(Context context) {
        // Two days ahead, written as a product of day, hour, minute, second and millisecond
        // factors, like the relative seeds that follow.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(2*24*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test CASABLANCA");
        event.setTargetTime(targetTime);
        event.setCityId(60); // Casablanca
        event.setThemeId(60);

        // Casablanca and Moscow are the only seeds that hide seconds and show weeks; the other
        // eight do the opposite.
        event.setDisplaySeconds(false);
        event.setDisplayWeeks(true);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("Casablanca event alias");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertKathmanduEvent(Context context) {
        // Fourteen days ahead, the furthest of the offsets written as unit products.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(14*24*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test KATHMANDU");
        event.setTargetTime(targetTime);
        event.setCityId(117); // Kathmandu
        event.setThemeId(132);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertKiritimatiEvent(Context context) {
        // Six days ahead; Kolkata below uses five, so the two targets land a day apart.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(6*24*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test KIRITIMATI");
        event.setTargetTime(targetTime);
        event.setCityId(274); // Kiritimati
        event.setThemeId(100);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertKolkataEvent(Context context) {
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(5*24*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test KOLKATA");
        event.setTargetTime(targetTime);
        event.setCityId(54); // Kolkata
        event.setThemeId(120);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertLordHoweIslandEvent(Context context) {
        // Here the offset is a single literal passed to timeFromNow rather than a product of unit
        // factors.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(532800000L));

        Countdown event = new Countdown();
        event.setTitle("Test LORD HOWE ISLAND");
        event.setTargetTime(targetTime);
        event.setCityId(750); // Lord Howe Island
        event.setThemeId(50);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertMoscowEvent(Context context) {
        // The target comes from calendar fields in the default time zone and is converted by
        // CountdownHelper.getTimestamp.
        Calendar calendar = Calendar.getInstance();

        // Month 12 rolls over into January of the next year.
        calendar.set(calendar.get(Calendar.YEAR), 12, 5, 9, 27, 15);

        // Fields are read after the calendar normalises them: next year, MONTH 0, day 5, hour 9,
        // minute 27. The 15 seconds set above are never passed on.
        long targetTime = CountdownHelper.getTimestamp(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                null);

        Countdown event = new Countdown();
        event.setTitle("Test MOSCOW");
        event.setTargetTime(targetTime);
        event.setCityId(166); // Moscow
        event.setThemeId(256);

        event.setDisplaySeconds(false);
        event.setDisplayWeeks(true);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(true);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertSydneyEvent(Context context) {
        // -1*24*60*60*1000L places the target one day before seeding, so the event is already past
        // when it is inserted.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(-1*24*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test SYDNEY");
        event.setTargetTime(targetTime);
        event.setCityId(240); // Sydney
        event.setThemeId(130);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        // Sydney and Troll Station are the only seeds with stopOnComplete false, and both have
        // past targets and count-up aliases.
        event.setStopOnComplete(false);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("Count up for Sydney");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    private static void insertTrollStationEvent(Context context) {
        // One hour in the past, a shorter already-elapsed case than Sydney's day.
        long targetTime = TimeFields.toSeconds(TimeFields.timeFromNow(-1*60*60*1000L));

        Countdown event = new Countdown();
        event.setTitle("Test TROLL STATION");
        event.setTargetTime(targetTime);
        event.setCityId(4365); // Troll Station
        event.setThemeId(70);

        event.setDisplaySeconds(true);
        event.setDisplayWeeks(false);
        event.setDeleteOnComplete(false);
        event.setAlarmOnComplete(true);
        event.setClockTickEnabled(false);
        event.setNotifyBeforeComplete(false);
        event.setNotifyOnComplete(false);
        event.setStopOnComplete(false);
        event.setCustomImageUri("");
        event.setCreatedAt(TimeFields.currentTimeMillis());
        event.setLocationAlias("Count up for Troll Station");

        ContentValues eventValues = event.toContentValues();

        context.getContentResolver().insert(CountdownContract.EventContract.contentUri, eventValues);
    }

    /**
     * Runs the ten inserts in a fixed order; nothing here looks for existing rows, so each call
     * adds another full set.
     */
    public static void insertTestEvents(Context context)
    {
        insertAdelaideEvent(context);
        insertBakerIslandEvent(context);
        insertCasablancaEvent(context);
        insertKathmanduEvent(context);
        insertKiritimatiEvent(context);
        insertKolkataEvent(context);
        insertLordHoweIslandEvent(context);
        insertMoscowEvent(context);
        insertSydneyEvent(context);
        insertTrollStationEvent(context);
    }

    /**
     * Logs a header line, then the cache directory listing through logDirectoryContents, at
     * verbose level under the TADAPP_COUNTDOWN tag.
     */
    public static void logCacheDirectory(Context context) {
        Log.v("TADAPP_COUNTDOWN", "Cache directory printout");
        File cacheDir = context.getCacheDir();
        logDirectoryContents(cacheDir);
    }

    /**
     * A path that is not a directory, including one that does not exist, logs nothing. For a
     * directory it logs the absolute path and entry count, then one line per entry. For example,
     * entries a.db and b.tmp give "[0]: 'a.db'" and "[1]: 'b.tmp'".
     */
    public static void logDirectoryContents(File dir) {
        // Only directories are listed.
        if (dir.isDirectory()) {

            // listFiles gives no ordering guarantee, so indices reflect filesystem order and may
            // differ between runs.
            File[] fileList = dir.listFiles();

            StringBuilder sb;
            // String.format uses the default locale, so the count's digits follow the device
            // locale.
            Log.v("TADAPP_COUNTDOWN", String.format("Contents of '%s' (files=%d)", dir.getAbsolutePath(), fileList.length));

            for (int i = 0; i < fileList.length; i++) {
                sb = new StringBuilder();
                sb.append(String.format("[%d]: '%s'", i, fileList[i].getName()));
                Log.v("TADAPP_COUNTDOWN", sb.toString());
            }
        }
    }

    /**
     * Same as logCacheDirectory for getFilesDir, the directory that FileUtils.getFileInFilesDir
     * resolves names against.
     */
    public static void logFilesDirectory(Context context) {
        Log.v("TADAPP_COUNTDOWN", "Working directory printout");
        File dir = context.getFilesDir();
        logDirectoryContents(dir);
    }
}
