package app.place;

/**
 * Hours carry the sign, and minutes only when there are no whole hours; the third field counts only
 * toward sign checks.
 */
public class UtcOffset {

  private int hours, minutes, days;

  private UtcOffset(int hours, int minutes, int days) {
    this.hours = hours;
    this.minutes = minutes;
    this.days = days;
  }

  public static UtcOffset of(int hours, int minutes, int days) {
    return new UtcOffset(hours, minutes, days);
  }

  public int getHours() {
    return hours;
  }

  public int getMinutes() {
    return hours != 0 ? Math.abs(minutes) : minutes;
  }

  public boolean isPositive() {
    // True when any field is positive, even if another is negative.
    return days > 0 || hours > 0 || minutes > 0;
  }

  public boolean isZero() {
    return days == 0 && hours == 0 && minutes == 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    // One sign before the hours: that of the hours, or of the minutes when there are no whole hours.
    builder.append(hours < 0 || (hours == 0 && minutes < 0) ? '-' : '+');

    builder.append(String.format("%d:%02d", Math.abs(hours), Math.abs(minutes)));

    return builder.toString();
  }

}
