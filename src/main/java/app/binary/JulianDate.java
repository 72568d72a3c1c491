/*
 * Holds a broken-down date and time (year, month, day, hour, minute, second) and moves it through
 * a day count that starts at 1 Jan 1 AD. toDayTime turns the fields into a JulianDayTime of days
 * plus seconds. It uses the Julian calendar up to a cutover date, 3 Sep 1752 by default, and the
 * Gregorian one after it. setFromDayTime adds a JulianDayTime to that count and splits the sum
 * back into fields. daysInMonth, monthLength and isLeapYearIn apply the same cutover and the
 * February rules of calendars 21 and 24. Setters and constructors store values unchecked, so
 * compareTo and toString see raw fields.
 */
package app.binary;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class JulianDate implements Comparable<JulianDate>
{
    private int year, month, day;
    private int hour, minute, second;
    /**
     * Cutover override read by cutoverFor; while it is null the cutover is 3 Sep 1752.
     */
    private JulianDate cutover = null;
    /**
     * Index m gives the days of a common year before month m, so index 3 holds 59 for January plus
     * February; index 0 pads the array for 1-based months.
     */
    public static final int[] DAYS_BEFORE_MONTH = { 0, 0, 31, 59, 90, 120, 151,
                                                    181, 212, 243, 273, 304, 334 };
    /**
     * Month lengths of a common year, 1-based; February is 28 here and callers add any leap day
     * themselves.
     */
    public static final int[] DAYS_IN_MONTH = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Lets toCalendar read the fields as GMT instead of the default zone.
     */
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    public JulianDate()
    {
        /* Start with 1 Jan 1970 and add the current time's epoch seconds (GMT). */
        this(1970, 1, 1);
        // The epoch offset is added to the 1970 start rather than set outright; integer division
        // drops the milliseconds.
        setEpochSeconds(new Date().getTime() / 1000L);
    }

    public JulianDate(int year, int month, int day)
    {
        this(year, month, day, 0, 0, 0);
    }

    public JulianDate(int year, int month, int day, int hour, int min, int second)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = min;
        this.second = second;
    }

    /**
     * Reads six values in the order year, month, day, hour, minute, second, so these calls must
     * follow the record's layout.
     */
    public JulianDate(BaseReader r, Record h)
    {
        year = r.readNext(h);
        month = r.readNext(h);
        day = r.readNext(h);
        hour = r.readNext(h);
        minute = r.readNext(h);
        second = r.readNext(h);
    }

    public JulianDate(JulianDate other)
    {
        copyFrom(other);
    }

    /**
     * Copies other, then moves the copy by delta seconds along the same path as addSeconds.
     */
    public JulianDate(JulianDate other, int delta)
    {
        this(other);
        addSeconds(delta);
    }

    /**
     * Calendar id that the public operations pass down; the rules for calendars 21 and 24 take
     * effect only when another id reaches the helpers.
     */
    private int defaultCalendarId()
    {
        return 1;
    }

    private JulianDate getCutover()
    {
        return cutoverFor(defaultCalendarId());
    }

    /**
     * Ignores calendarId: returns the cutover field if set, otherwise a new 3 Sep 1752 on each
     * call.
     */
    private JulianDate cutoverFor(int calendarId)
    {
        return (cutover != null ? cutover : new JulianDate(1752, 9, 3));
    }

    /**
     * Used while summing months in toDayTime; September of the cutover year stays at 30 here,
     * because toDayTime removes the skipped days separately through skipjump.
     */
    private int daysInMonth(final int year, final int month, final int calendarId)
    {
        if (month == 2) {
            if ((calendarId == 21 || calendarId == 24)
                && year == 1712) {
                /* Calendars 21 and 24 give 1712 a Feb 30 and 1700 no Feb 29. */
                return 30;
            } else if ((calendarId == 21 || calendarId == 24) &&
                      year == 1700) {
                return 28;
            } else {
                return (isLeapYear(year) ? 29 : 28);
            }
        }
        else {
            return DAYS_IN_MONTH[month];
        }
    }

    /**
     * Years after the cutover year use the Gregorian rule, and so does the cutover year itself
     * when its cutover month is after February; all other years use the Julian %4 rule, so
     * isLeapYear(1700) is true with the default cutover.
     */
    private boolean isLeapYearIn(int year, int calendarId)
    {
        JulianDate cutover = cutoverFor(calendarId);
        if (year > cutover.year ||
            (year == cutover.year && 2 < cutover.month)) {
            return ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)));
        } else {
            /* Julian rule before the calendar reform */
            return (year % 4 == 0);
        }
    }

    private JulianDayTime julianDayTime()
    {
        return toDayTime(defaultCalendarId());
    }

    private void setDayTime(JulianDayTime dayTime)
    {
        setFromDayTime(dayTime, defaultCalendarId());
    }

    /**
     * Adds dayTime to this date in place. With no whole days and a result inside the same day,
     * only the time fields change. For years after cutover_year + 1, a shift of under one day
     * rolls the day, month and year directly. Everything else goes through the full day count.
     */
    private void setFromDayTime(JulianDayTime dayTime, int calendarId)
    {
        JulianDate cutover_date = getCutover();
        int cutover_year = cutover_date.getYear();
        // Check for the most common case first, to save a lot of computation time
        if (dayTime.getDays() == 0) {
            // For example, 23:59:30 plus 45 seconds gives delta 86415, which is past 86399, so the
            // branch below moves to the next day at 00:00:15.
            int delta = hour * 3600 + minute * 60 + second + dayTime.getSeconds();
            if (0 <= delta && delta < 86400) {
                hour = delta / 3600;
                minute = (delta / 60) % 60;
                second = delta % 60;
                return;
            }
            // Only years after cutover_year + 1 take the one-day shortcut; earlier dates fall
            // through to the full day count.
            if (year > cutover_year + 1) {
                /* At most one day off: move the day by one and roll over
                 * month and year where needed.
                 */
                boolean updated_day = false;
                if (0 > delta && delta >= -86400) {
                    delta += 86400;
                    day--;
                    updated_day = true;
                } else if (86400 <= delta && delta < 172800) {
                    delta -= 86400;
                    day++;
                    updated_day = true;
                }
                if (updated_day) {
                    hour = delta / 3600;
                    minute = (delta / 60) % 60;
                    second = delta % 60;
                    // Only day 29 onwards can overflow a month, so most days skip the monthLength
                    // call.
                    if (day > 28) {
                        int max_days = monthLength(year, month, calendarId);
                        if (day > max_days) {
                            day -= max_days;
                            month++;
                        }
                    }
                    if (day < 1) {
                        // January borrows 31 days from December. From 1970-01-01 00:00:00 minus
                        // one second, day 0 becomes 31 and month 0 wraps to 12 in 1969, which
                        // gives 1969-12-31 23:59:59.
                        int days_before = (month == 1 ? 31 : monthLength(year, month - 1, calendarId));
                        day += days_before;
                        month--;
                    }
                    if (month > 12) {
                        month -= 12;
                        year++;
                    }
                    else if (month < 1) {
                        month += 12;
                        year--;
                    }
                    return;
                }
            }
        }
        JulianDayTime sum = julianDayTime();
        sum.add(dayTime);
        int count = sum.getDays();
        /* Calendars 21 and 24 shift the days in [620924, 625308) by one;
         * the last of them becomes an extra day of the previous year.
         */
        boolean julianSkip = (calendarId == 21 || calendarId == 24) &&
             620924 <= count && count < 625308 && ++count == 625308;
        // Estimates the year on a 1461-day four-year Julian cycle: count 364 gives year 1 and
        // count 365 gives year 2.
        int calc_year = (4 * count + 3) / 1461 + 1;
        int calc_month = 1;
        int calc_day = 1;
        boolean handle_difference = false;
        if (calc_year <= cutover_year) {
            /* Julian calendar: subtract the whole years, then run through the
             * months of the year until the remaining days fit.
             */
            int days_left = count - 365 * (calc_year - 1) - (calc_year - 1) / 4;
            if (julianSkip) {
                days_left = 366;
                calc_year--;
            }
            for (int i = 1; i <= 12 ; i++) {
                int monthdays = DAYS_IN_MONTH[i];
                if (i == 2 && calc_year % 4 == 0) {
                    if (calendarId == 21 || calendarId == 24) {
                        /* Calendars 21 and 24 give 1712 a Feb 30 and 1700 no Feb 29. */
                        monthdays = (calc_year == 1712 ? 30 : 29);
                        if (calc_year == 1700)
                            monthdays = 28;
                    } else {
                        monthdays = 29;
                    }
                }
                if (days_left < monthdays) {
                    calc_month = i;
                    break;
                }
                days_left -= monthdays;
            }
            calc_day = days_left + 1;

            // A date that decodes to the cutover day or later inside the cutover year is worked
            // out again with the Gregorian formulas below.
            handle_difference = (calc_year == cutover_year && (calc_month > cutover_date.month
                                                               || (calc_month == cutover_date.month
                                                                   && calc_day >= cutover_date.day)));
        } else {
            handle_difference = true;
        }
        if (handle_difference) {
            /* Gregorian calendar: correct the count for the skipped leap days */
            int previous = count - 1;
            // Adds back the leap days that the Gregorian calendar drops in each 146097-day
            // 400-year cycle, so the 1461-day estimate yields the Gregorian year. Count 719164
            // gives corrected 719177, year 1970 and days_left 0 below, which is 1 Jan 1970.
            int corrected_count = count - 2 + previous * 4 / 146097 - previous / 146097;
            calc_year = (4 * corrected_count + 3) / 1461 + 1;
            /* year day calculation */
            int days_left = count - 365 * (calc_year - 1) - (calc_year - 1) / 4 + (calc_year - 1) / 100 - (calc_year - 1) / 400 -2;
            for (int i = 1; i <= 12; i++) {
                int monthdays = DAYS_IN_MONTH[i];
                if (i == 2 && calc_year % 4 == 0
                        && (calc_year % 100 != 0 || calc_year % 400 == 0))
                    monthdays = 29; // + leap
                if (days_left < monthdays) {
                    calc_month = i;
                    break;
                }
                days_left -= monthdays;
            }

            calc_day = days_left + 1;
        }
        // The time of day comes from the seconds part of the sum, not from the old fields.
        int time = sum.getSeconds();
        this.year = calc_year;
        this.month = calc_month;
        this.day = calc_day;
        this.hour = time / 3600;
        this.minute = (time / 60) % 60;
        this.second = time % 60;
    }

    /* Depends on a fixed cutover */
    private int monthLength(final int year, final int month, final int calendarId)
    {
        // Month length with the cutover applied: the cutover month loses the Julian-Gregorian gap,
        // so with the default cutover September 1752 has 30 - 17 + 4 + 2 = 19 days. February
        // follows the Julian rule before the cutover year and the Gregorian rule after it.
        JulianDate cutover = cutoverFor(calendarId);
        if (month != 2) {
            if ( cutover.year == year && month == cutover.month ) {
                return DAYS_IN_MONTH[month] - year / 100 + year / 400 + 2;
            } else {
                return DAYS_IN_MONTH[month];
            }
        } else if ((year % 4) != 0) {
            // A year not divisible by 4 has a 28-day February under either calendar, so this test
            // comes before the special cases.
            return 28;
        } else if ((calendarId == 21 || calendarId == 24)
                   && year == 1712) {
            /* Calendars 21 and 24 give 1712 a Feb 30 and 1700 no Feb 29. */
            return 30;
        } else if ((calendarId == 21 || calendarId == 24)
                   && year == 1700) {
            return 28;
        } else if (cutover.year > year) {
            return 28 + ((year % 4 != 0) ? 0 : 1);
        } else if (cutover.year < year) {
            return 28 + ((year % 4 != 0) ? 0 : 1)
                    - ((year % 100 != 0) ? 0 : 1)
                    + ((year % 400 != 0) ? 0 : 1);
        } else if (cutover.month > month) {
            return 29;
        } else if (cutover.month <= month) {
            int result = 28 + (((year % 4 != 0) ? 0 : 1)
                            - ((year % 100 != 0) ? 0 : 1)
                            + ((year % 400 != 0) ? 0 : 1));
            if (cutover.month == 2) {
                // When the cutover falls in February, the gap days come out of February itself.
                result -= year / 100 - year / 400 - 2;
            }
            return result;
        } else {
            // We should NEVER get here!
            return 0;
        }
    }

    /**
     * Counts days from 1 Jan 1 AD (day 0) plus the seconds of the day. Whole years count on the
     * Julian rule up to the cutover year and on the Gregorian rule after it; then months and days
     * are added. With the default cutover, 1 Jan 1970 is day 719164.
     */
    private JulianDayTime toDayTime(final int calendarId)
    {
        if (year == 1 && month == 1 && day == 1)
            return new JulianDayTime(0, hour * 3600 + minute * 60 + second);
        int cutover_year;
        int cutover_month;
        int cutover_day;
        // Id 0 uses a fixed 1752 cutover instead of asking cutoverFor.
        if ( calendarId == 0 ) {
            cutover_year = 1752;
            cutover_month = 9;
            cutover_day = 3;
        } else {
            JulianDate cutover = cutoverFor(calendarId);
            cutover_year = cutover.year;
            cutover_month = cutover.month;
            cutover_day = cutover.day;
        }
        // count days after 1 Jan 1 AD
        int calc_days = 0;
        int skipjump = 0;
        if (year > 1) {
            int calc_year = (year < cutover_year ? year : cutover_year);
            calc_days = 365 * (calc_year - 1) + (calc_year - 1) / 4;
            if ((calendarId == 21 || calendarId == 24)
                    && calc_year > 1700 && calc_year <= 1712 && year <= 1712) {
                /* Calendars 21 and 24 have no Feb 29 in 1700. */
                calc_days -= 1;
            }
            int gregorian_days = 365 * (year - 1) + (year - 1) / 4
                    - (year - 1) / 100 + (year - 1) / 400 + 2;
            // Julian minus Gregorian count at 1 Jan of this year; for 1752 that is 639552 - 639541
            // = 11 days.
            skipjump = calc_days - gregorian_days;
            if (year > cutover_year) {
                calc_days = gregorian_days;
            }
        } else if (year <= 0) {
            // Years 0 and earlier count backwards with a leap day every fourth year, so 1 Jan of
            // year 0 is day -366.
            calc_days = 365 * (year - 1) - (4 - year) / 4;
        }
        if (month > 1) {
            for (int i = 1; i < month; i++) {
                calc_days = calc_days + daysInMonth(year, i, calendarId);
            }
        }
        calc_days += day - 1;
        // Dates after the cutover day in the cutover year drop the skipped days.
        if (cutover_year == year && (month > cutover_month || (month == cutover_month && day > cutover_day))) {
            calc_days -= skipjump;
            if (1700 == year) {
                calc_days -= 1;
            }
        }
        return new JulianDayTime(calc_days, hour * 3600 + minute * 60 + second);
    }

    /**
     * Plain Gregorian test on the year field, without the cutover that isLeapYear(int) applies;
     * for a 1700 date it returns false.
     */
    public boolean isLeapYear()
    {
        int year = getYear();
        return ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)));
    }

    public boolean isLeapYear(int year)
    {
        return isLeapYearIn(year, defaultCalendarId());
    }

    /**
     * Setters store the value as given, with no range check; a later addSeconds works from these
     * raw fields.
     */
    public void setDay(int day)
    {
        this.day = day;
    }

    public void setHour(int hour)
    {
        this.hour = hour;
    }

    public void setMinute(int min)
    {
        this.minute = min;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public void setSecond(int second)
    {
        this.second = second;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    /**
     * A negative delta moves backwards, and a result that stays within the day takes the fast
     * path.
     */
    public void addSeconds(int delta)
    {
        setDayTime(new JulianDayTime(0, delta));
    }

    /**
     * The pair is added to the current fields, so the result is epoch time only when the object
     * holds 1970-01-01 00:00:00. Division truncates toward zero, so -1 becomes day 0 with -1
     * seconds.
     */
    public void setEpochSeconds(long seconds)
    {
        int day = (int) (seconds / 86400);
        setDayTime(new JulianDayTime(day, (int) (seconds - 86400L * day)));
    }

    @Override
    public int compareTo(JulianDate other)
    {
        // Orders field by field from year down to second, comparing raw values, so an out-of-range
        // day such as 32 compares as given.
        if (year > other.year) {
            return 1;
        }
        else if (year < other.year) {
            return -1;
        }
        else if (month > other.month) {
            return 1;
        }
        else if (month < other.month) {
            return -1;
        }
        else if (day > other.day) {
            return 1;
        }
        else if (day < other.day) {
            return -1;
        }
        else if (hour > other.hour) {
            return 1;
        }
        else if (hour < other.hour) {
            return -1;
        }
        else if (minute > other.minute) {
            return 1;
        }
        else if (minute < other.minute) {
            return -1;
        }
        else if (second > other.second) {
            return 1;
        }
        else if (second < other.second) {
            return -1;
        } else return 0;
    }

    public void copyFrom(JulianDate other)
    {
        year = other.year;
        month = other.month;
        day = other.day;
        hour = other.hour;
        minute = other.minute;
        second = other.second;
    }

    /**
     * Reads the fields in GMT with GregorianCalendar's own Julian-Gregorian switch rather than
     * this class's cutover; the month is shifted because Calendar months start at 0.
     */
    public java.util.Calendar toCalendar()
    {
        Calendar result = new GregorianCalendar(GMT_ZONE);
        result.set(year, month - 1, day, hour, minute, second);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    public int getDay()
    {
        return day;
    }

    public long toEpochSeconds()
    {
        // Converts through the day count from toDayTime; JulianDayTime does the epoch arithmetic.
        return julianDayTime().toEpochSeconds();
    }

    @Override
    public String toString()
    {
        // Zero-padded form, such as 1752-09-14T00:00:00.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    public int getMonth()
    {
        return month;
    }

    public int getSecond()
    {
        return second;
    }

    public int getYear()
    {
        return year;
    }
}
