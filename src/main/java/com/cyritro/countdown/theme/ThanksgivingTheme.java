/*
 * Targets midnight at the start of the fourth Thursday of November, this year or next. A private
 * helper derives that day from the weekday of 1 November, and getTargetDate calls it once, or
 * twice when this year's date has passed. The other getters return constants such as priority 132
 * and key "thanksgiving".
 */
package com.cyritro.countdown.theme;

import android.annotation.SuppressLint;

import com.cyritro.countdown.R;

import java.util.Calendar;
import java.util.Locale;

public class ThanksgivingTheme extends Theme {

    @SuppressLint("SwitchIntDef")
    private Calendar getThanksgivingDate(int year) {
        Calendar tmp = Calendar.getInstance(Locale.US);
        tmp.set(year, Calendar.NOVEMBER, 1, 0, 0, 0);

        int day = tmp.get(Calendar.DAY_OF_WEEK);

        // Left at the current time so that the default branch can return it unchanged.
        Calendar calendar = Calendar.getInstance(Locale.US);

        // Fourth Thursday of November, derived from the weekday of November 1st
        switch (day) {
            // Monday the 1st puts Thursdays on the 4th, 11th, 18th and 25th, so the result is 25.
            case Calendar.MONDAY:
                day = 25;
                break;

            case Calendar.TUESDAY:
                day = 24;
                break;

            case Calendar.WEDNESDAY:
                day = 23;
                break;

            case Calendar.THURSDAY:
                day = 22;
                break;

            // Friday the 1st puts the first Thursday on the 7th, so the fourth falls on the 28th.
            case Calendar.FRIDAY:
                day = 28;
                break;

            case Calendar.SATURDAY:
                day = 27;
                break;

            case Calendar.SUNDAY:
                day = 26;
                break;

            // Covers any value outside the seven weekday constants and returns the calendar still
            // at the current time.
            default:
                return calendar;
        }

        calendar.set(year, Calendar.NOVEMBER, day, 0, 0, 0);

        return calendar;
    }

    @Override
    public Calendar getTargetDate() {
        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);

        Calendar thanksgiving = getThanksgivingDate(year);
        long currentMillis = System.currentTimeMillis();
        // A negative difference means this year's date has passed; during Thanksgiving day itself
        // its midnight is already behind, so next year's date is computed instead.
        long diff = thanksgiving.getTimeInMillis() - currentMillis;

        if (diff < 0) {
            year++;
            thanksgiving = getThanksgivingDate(year);
        }

        return thanksgiving;
    }

    @Override
    public int getPriority() {
        return 132;
    }

    @Override
    public String getKey() {
        return "thanksgiving";
    }

    @Override
    public int getNameResId() {
        return R.string.thanksgiving_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165984;
    }

    @Override
    public int getImageResId() {
        return 2131165983;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165985;
    }

    @Override
    public int getBannerResId() {
        return 2131165982;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165986;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineThanksgiving;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.thanksgivingDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.thanksgivingLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
