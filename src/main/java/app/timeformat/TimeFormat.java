/*
 * Builds clock strings from an hour and a minute, either in 12-hour form with AM/PM or in
 * zero-padded 24-hour form, and pads single values to two digits.
 */
package app.timeformat;

import java.util.Locale;

public class TimeFormat {

    public static String formatTime(int hour, int minute, boolean is24hour) {
        if(is24hour)
            return format24Hour(hour, minute);
        else
            return format12Hour(hour, minute);
    }

    /**
     * Hours 0 and 12 print as 12, and 13 to 23 use hour % 12, with no padding: (0,5) gives "12:05
     * AM" and (13,7) gives "1:07 PM".
     */
    public static String format12Hour(int hour, int minute) {
        StringBuilder sb = new StringBuilder();

        if(hour == 12 || hour == 0) {
            sb.append("12");
        }
        else if(hour > 12) {
            sb.append(hour % 12);
        }
        else {
            sb.append(hour);
        }
        String perfix;
        if(minute < 10) {
            perfix = ":0";
        }
        else {
            perfix = ":";
        }
        sb.append(perfix).append(minute);
        String affix;
        // The suffix is chosen from the original hour, so 12 gives PM and 0 gives AM.
        if(hour >= 12) {
            affix = " PM";
        }
        else {
            affix = " AM";
        }
        sb.append(affix);

        return sb.toString();
    }

    /**
     * Both fields are zero-padded: (7,5) gives "07:05".
     */
    public static String format24Hour(int hour, int minute) {
        StringBuilder sb = new StringBuilder();

        if(hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if(minute < 10) {
            sb.append("0");
        }
        sb.append(minute);

        return sb.toString();
    }

    public static String formatTwoDigits(int value) {
        // Locale.US keeps ASCII digits whatever the default locale is; 7 gives "07" and 123 stays
        // "123".
        return String.format(Locale.US, "%02d", value);
    }

}
