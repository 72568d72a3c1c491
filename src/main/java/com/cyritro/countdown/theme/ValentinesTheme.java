/*
 * Supplies the Valentine's Day theme: constant drawable, color and string resource ids, a font
 * asset path, a key and a priority. It also supplies a target date that getTargetDate recomputes
 * on every call as the next 14 February at local midnight.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class ValentinesTheme extends Theme {
    @Override
    public int getIconResId() {
        return R.drawable.tc_valentines_icon;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.valentineLight;
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_theme_valentine;
    }

    @Override
    public int getBannerResId() {
        return R.drawable.banner_ic_valentine;
    }

    @Override
    public int getLightColorResId() {
        return R.color.valentineLight;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineValentine;
    }

    @Override
    public Calendar getTargetDate() {
        // The target is the next 14 February at midnight in the device's default time zone.
        Calendar targetDate = Calendar.getInstance();
        int year = targetDate.get(Calendar.YEAR);

        // Set the date to Feb. 14.
        //noinspection MagicConstant
        targetDate.set(year, Calendar.FEBRUARY, 14, 0, 0, 0);
        // Once this year's date has passed, the target is next year's.
        if (targetDate.getTimeInMillis() < System.currentTimeMillis())
            targetDate.add(Calendar.YEAR, 1);

        // The target is midnight and the test is strictly "earlier than now", so a call made any
        // time on 14 February itself already returns next year's date. A call on 13 February
        // returns the following day.
        return targetDate;
    }

    @Override
    public String getKey() {
        return "valentines";
    }

    @Override
    public int getWidgetImageResId() {
        return R.drawable.ic_widget_valentine;
    }

    @Override
    public int getNameResId() {
        return R.string.valentines_theme_name;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }

    @Override
    public int getPriority() {
        return 133;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_theme_valentine;
    }
}
