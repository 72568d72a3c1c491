package app.timeutil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Provide accessors and time related utilities.
 */
public class TimeFields {

    /**
     * Returns a specific time in UTC milliseconds from the time now.
     * @param increment time to add from now, in UTC milliseconds
     * @return UTC time in milliseconds
     */
    public static long timeFromNow(long increment) {
        return currentTimeMillis() + increment;
    }

    /**
     * Returns the day of month for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @return the day of month for the specified time
     */
    public static int getDayOfMonth(long milliUTC) {
        return getDayOfMonth(milliUTC, "GMT");
    }

    /**
     * Returns the day of month for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @param timeZone time zone to use (e.g. GMT)
     * @return the day of month for the specified time
     */
    public static int getDayOfMonth(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the hour of the day for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @return the hour of the day for the specified time
     */
    public static int getHourOfDay(long milliUTC) {
        return getHourOfDay(milliUTC, "GMT");
    }

    /**
     * Returns the hour of the day for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @param timeZone time zone to use (e.g. GMT)
     * @return the hour of the day for the specified time
     */
    public static int getHourOfDay(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the minute in the hour for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @return the minute in the hour for the supplied time
     */
    public static int getMinuteOfHour(long milliUTC) {
        return getMinuteOfHour(milliUTC, "GMT");
    }

    /**
     * Returns the minute in the hour for the specified time
     * @param milliUTC time to examine in UTC milliseconds
     * @param timeZone time zone to use (e.g. GMT)
     * @return the minute in the hour for the supplied time
     */
    public static int getMinuteOfHour(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getMonth(long milliUTC) {
        return getMonth(milliUTC, "GMT");
    }

    public static int getMonth(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.MONTH);
    }

    public static int getSecondOfMinute(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.SECOND);
    }

    public static int getYear(long milliUTC) {
        return getYear(milliUTC, "GMT");
    }

    public static int getYear(long milliUTC, String timeZone) {
        //calendar default is current time and zone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(milliUTC);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the time now in UTC milliseconds
     * @return system time in UTC milliseconds
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the time now in UTC seconds
     * @return system time in UTC seconds
     */
    public static long currentTimeSeconds() {
        return toSeconds(currentTimeMillis());
    }

    /**
     * Returns the seconds component of the a time
     * @param milliUTC time to examine in UTC milliseconds
     * @return the seconds component of the specified time interval
     */
    public static long toSeconds(long milliUTC) {
        return milliUTC / 1000L;
    }
}
