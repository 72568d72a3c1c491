/*
 * Computes a fresh target date on each call: midnight at the start of 31 October in the default
 * time zone, this year or next; the other getters return constants, including priority 256 and key
 * "halloween".
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class HalloweenTheme extends Theme {

    /**
     * Example: on 31 October at 08:00 this year's midnight has passed, so the result is 31 October
     * of next year; on 30 October it is this year's date.
     */
    @Override
    public Calendar getTargetDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Milliseconds keep their current value.
        calendar.set(year, Calendar.OCTOBER, 31, 0, 0, 0);
        // Once this year's date has passed, the target is next year's.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.YEAR, 1);
        return calendar;
    }

    /**
     * Highest priority among these theme classes, so ascending compareTo order puts this theme
     * last.
     */
    @Override
    public int getPriority() {
        return 256;
    }

    @Override
    public String getKey() {
        return "halloween";
    }

    @Override
    public int getNameResId() {
        return R.string.halloween_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165949;
    }

    @Override
    public int getImageResId() {
        return 2131165948;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165950;
    }

    @Override
    public int getBannerResId() {
        return 2131165947;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165951;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineHalloween;
    }

    @Override
    public String getFontPath() {
        return "fonts/RobotoSlab-Regular.ttf";
    }

    @Override
    public int getDarkColorResId() {
        return R.color.halloweenDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.halloweenLight;
    }
}
