package app.timeutil;

public class Duration implements Comparable<Duration> {

    private final long days;
    private final long hours;
    private final long millis;
    private final long minutes;
    private final long seconds;
    private final long weeks;

    /**
     * Creates a Duration instance for the specified time with or without weeks.
     * @param millis the duration from which to create a time fields instance in milliseconds
     * @param useWeeks true if a weeks field is required, otherwise false
     */
    public Duration(long millis, boolean useWeeks) {
        this(0, 0, 0, 0 , millis, useWeeks);
    }

    /**
     * Creates a Duration instance for the specified time with or without weeks.
     * @param days number of days in the duration
     * @param hours number of hours in the duration
     * @param minutes number of minutes in the duration
     * @param seconds number of seconds in the duration
     * @param millis number of milliseconds in the duration
     * @param useWeeks true if a weeks field is required, otherwise false
     */
    public Duration(long days, long hours, long minutes, long seconds, long millis, boolean useWeeks) {
        long totalMillis = days * 86400000L + hours * 3600000L + minutes * 60000L + seconds * 1000L + millis;
        if (useWeeks) {
            this.weeks = totalMillis / 604800000L;
            totalMillis -= this.weeks * 604800000L;
        } else {
            this.weeks = 0;
        }
        this.days = totalMillis / 86400000L;
        totalMillis -= this.days * 86400000L;
        this.hours = totalMillis / 3600000L;
        totalMillis -= this.hours * 3600000L;
        this.minutes = totalMillis / 60000L;
        totalMillis -= this.minutes * 60000L;
        this.seconds = totalMillis / 1000L;
        this.millis = totalMillis - (this.seconds * 1000L);
    }

    /**
     * Creates a Duration instance for the specified time with or without weeks.
     * @param seconds the duration from which to create a time fields instance in seconds
     * @param useWeeks true if a weeks field is required, otherwise false
     */
    public Duration(int seconds, boolean useWeeks) {
        this(0, 0, 0, seconds, 0, useWeeks);
    }

    private long totalMillis() {
        return (((((((weeks * 604800000L) + (days * 86400000L)) + (hours * 3600000L)) + (minutes * 60000L)) + (seconds * 1000L)) + millis));
    }

    @Override
    public int compareTo(Duration f) {
        return Long.compare(totalMillis(), f.totalMillis());
    }

    /**
     * Returns the days field
     * @return the time field duration
     */
    public int getDays() {
        return (int) days;
    }

    /**
     * Returns the hours field
     * @return the time field duration
     */
    public int getHours() {
        return (int) hours;
    }

    /**
     * Returns the minutes field
     * @return the time field duration
     */
    public int getMinutes() {
        return (int) minutes;
    }

    /**
     * Returns the seconds field
     * @return the time field duration
     */
    public int getSeconds() {
        return (int) seconds;
    }

    /**
     * Returns the weeks field
     * @return the time field duration
     */
    public int getWeeks() {
        return (int) weeks;
    }

    @Override
    public String toString() {
        return Long.toString(totalMillis());
    }

}
