/*
 * Converts epoch-second timestamps into display strings and shifts them between UTC and a city's
 * local time, using the PlaceDatabase singleton for city offsets. formatGmtOffset turns a city's
 * offset into a GMT offset string, which formatIsoTimestamp feeds to TimeFields and toZoneEpoch
 * feeds to TimeZone. toLocalEpoch and toUtcEpoch shift by the gap between the city's current date
 * and that of a fixed UTC place. The two date-time formatters join formatTimeOfDay, which follows
 * the user's 24-hour preference, with formatDate, which follows the system date format.
 */
package com.cyritro.countdown.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.cyritro.countdown.CountdownApplication;
import com.cyritro.countdown.PreferencesHelper;

import app.timeformat.TimeFormat;
import app.timeutil.TimeFields;
import app.zoneinfo.ZoneFormatException;
import app.place.PlaceDatabase;
import app.place.UtcOffset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    /**
     * Place 1440 (Abidjan), which keeps UTC all year; city offsets are measured against it.
     */
    private static int UTC_PLACE_ID = 1440;

    /**
     * Reads each field in the city's offset from formatGmtOffset, then writes date, a literal T
     * and time with no separators or zone suffix, passing every field through formatTwoDigits.
     */
    public static String formatIsoTimestamp(long timestamp, int cityId)
    {
        String offsetFormatted = formatGmtOffset(cityId);

        int year = TimeFields.getYear(timestamp, offsetFormatted);
        // Adding one turns the zero-based month into 1 to 12 before formatting.
        int month = TimeFields.getMonth(timestamp, offsetFormatted) + 1;
        int day = TimeFields.getDayOfMonth(timestamp, offsetFormatted);
        int hours = TimeFields.getHourOfDay(timestamp, offsetFormatted);
        int minutes = TimeFields.getMinuteOfHour(timestamp, offsetFormatted);
        int seconds = TimeFields.getSecondOfMinute(timestamp, offsetFormatted);

        StringBuilder builder = new StringBuilder();

        builder.append(TimeFormat.formatTwoDigits(year));
        builder.append(TimeFormat.formatTwoDigits(month));
        builder.append(TimeFormat.formatTwoDigits(day));
        builder.append("T"); // Constant.

        builder.append(TimeFormat.formatTwoDigits(hours));
        builder.append(TimeFormat.formatTwoDigits(minutes));
        builder.append(TimeFormat.formatTwoDigits(seconds));

        return builder.toString();
    }

    /**
     * Adds the city's offset (its local date now less that of place 1440, which keeps UTC) to the
     * timestamp. toUtcEpoch subtracts the same amount, so the two undo each other.
     */
    public static long toLocalEpoch(long utcTimestamp, Integer cityId) {
        PlaceDatabase placeDb = PlaceDatabase.getInstance();

        long localNow = placeDb.getDateAt(cityId).toEpochSeconds();
        long utcNow = placeDb.getDateAt(UTC_PLACE_ID).toEpochSeconds();

        try {
            placeDb.getOffsetBetween(UTC_PLACE_ID, cityId);
        } catch (ZoneFormatException e) {
            e.printStackTrace();
        }

        // Example: if the city's date now reads 3600 s later than place 1440's, utcNow - localNow
        // is -3600 and the result is utcTimestamp + 3600.
        return utcTimestamp - (utcNow - localNow);
    }

    public static long toZoneEpoch(long timestamp, Integer cityId) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(formatGmtOffset(cityId)));
        cal.setTimeInMillis(timestamp * 1000L);
        return cal.getTimeInMillis() / 1000L;
    }

    /**
     * Example: for a city whose date now reads 19800 s ahead of place 1440's, 19800 is subtracted.
     * Both dates are read at call time, so the shift follows the offset in force now rather than
     * at the timestamp.
     */
    public static long toUtcEpoch(long localTimestamp, Integer cityId) {
        PlaceDatabase placeDb = PlaceDatabase.getInstance();

        long localNow = placeDb.getDateAt(cityId).toEpochSeconds();
        long utcNow = placeDb.getDateAt(UTC_PLACE_ID).toEpochSeconds();

        // Remove the local date offset.
        localTimestamp += (utcNow - localNow);

        return localTimestamp;
    }

    /**
     * Builds a d/M/year string, parses it back with dd/MM/yyyy and reformats the Date in the
     * device's date format. For example, day 5 and month 1 give "5/1/<year>", parsed as 5 January.
     * A ParseException goes to the application's handleException and the literal "Date" is
     * returned.
     */
    private static String formatDate(Context context, int day, int month, int year) {
        String dateString = day + "/" + month + "/" + year;
        SimpleDateFormat separatedFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {
            Date date = separatedFormat.parse(dateString);
            java.text.DateFormat systemFormat = DateFormat.getDateFormat(context);
            return systemFormat.format(date);
        } catch (ParseException e) {
            CountdownApplication app = (CountdownApplication)context.getApplicationContext();
            app.handleException(e);
        }

        // Falls back to a generic name if something goes wrong.
        return "Date";
    }

    /**
     * Same layout as formatZonedDateTime, but the fields come from TimeFields getters that take no
     * offset argument.
     */
    public static String formatLocalDateTime(Context context, long timestamp)
    {
        // Gets local date.
        int hourOfDay = TimeFields.getHourOfDay(timestamp);
        int minuteOfHour = TimeFields.getMinuteOfHour(timestamp);
        int dayOfMonth = TimeFields.getDayOfMonth(timestamp);
        int month = TimeFields.getMonth(timestamp) + 1;
        int year = TimeFields.getYear(timestamp);

        StringBuilder builder = new StringBuilder();

        builder.append(formatTimeOfDay(context, hourOfDay, minuteOfHour));
        builder.append(", ");
        builder.append(formatDate(context, dayOfMonth, month, year));

        return builder.toString();
    }

    /**
     * The offset string is passed unchanged to each TimeFields getter, and the month is shifted to
     * 1 to 12 before formatDate; the result reads "time, date".
     */
    public static String formatZonedDateTime(Context context, long timestamp, String offset)
    {
        int hourOfDay = TimeFields.getHourOfDay(timestamp, offset);
        int minuteOfHour = TimeFields.getMinuteOfHour(timestamp, offset);
        int dayOfMonth = TimeFields.getDayOfMonth(timestamp, offset);
        int month = TimeFields.getMonth(timestamp, offset) + 1;
        int year = TimeFields.getYear(timestamp, offset);

        StringBuilder builder = new StringBuilder();

        builder.append(formatTimeOfDay(context, hourOfDay, minuteOfHour));
        builder.append(", ");
        builder.append(formatDate(context, dayOfMonth, month, year));

        return builder.toString();
    }

    /**
     * Formats a time of day in 24-hour or 12-hour style, following the user's preference.
     */
    public static String formatTimeOfDay(Context context, int hourOfDay, int minuteOfHour) {
        // Format the text to be displayed.
        String timeString;
        if (PreferencesHelper.isUse24HourClock(context)) {
            timeString = TimeFormat.formatTime(hourOfDay, minuteOfHour, true);
        } else {
            timeString = TimeFormat.formatTime(hourOfDay, minuteOfHour, false);
        }
        return timeString;
    }

    /**
     * Falls back to 0 h 0 min, giving "GMT+00:00", when the place database throws
     * ZoneFormatException. Locale.US keeps ASCII digits whatever the device locale. Example: 5 h
     * 30 min gives "GMT+05:30".
     */
    public static String formatGmtOffset(int cityId) {
        // Get offset hours and minutes.
        int gmtOffsetH = 0;
        int gmtOffsetM = 0;
        try {
            UtcOffset offset = PlaceDatabase.getInstance().getOffsetAt(cityId);
            gmtOffsetH = offset.getHours();
            gmtOffsetM = offset.getMinutes();
        } catch (ZoneFormatException e) {
            e.printStackTrace();
        }

        // Format to a user-friendly string.
        String modifier = "";
        if (gmtOffsetH >= 0) {
            modifier = "+";
        }

        return String.format(Locale.US, "GMT%s%02d:%02d", modifier, gmtOffsetH, gmtOffsetM);
    }
}
