/*
 * Day-and-second time value that keeps seconds within 0..86399 by carrying whole days, and
 * converts to seconds counted from a fixed day number.
 */
package app.binary;

public class JulianDayTime {
    private int days;
    private int seconds;

    public JulianDayTime(int days, int seconds) {
        this.days = days;
        this.seconds = seconds;
    }

    /**
     * Example: days 10, seconds -86400. The first branch gives days 8, seconds 86400, and the
     * second carries that to days 9, seconds 0.
     */
    private void normalize()
    {
        if (seconds < 0)
        {
            days += seconds / 86400 - 1;
            seconds = seconds % 86400 + 86400;
        }

        if (seconds >= 86400)
        {
            days += seconds / 86400;
            seconds %= 86400;
        }
    }

    /**
     * Normalizes other in place as well.
     */
    public void add(JulianDayTime other) {
        other.normalize();
        normalize();

        this.days += other.getDays();
        this.seconds += other.getSeconds();

        normalize();
    }

    public int getDays() {
        return days;
    }

    public long toEpochSeconds() {
        // Multiplying by 86400L keeps the product from overflowing int.
        return (days - 719164) * 86400L + seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
