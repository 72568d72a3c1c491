/*
 * Computes a target date of midnight at the start of 1 January of the year after the current one,
 * in the default time zone; the other getters return fixed values.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;
import java.util.TimeZone;

public class NewYearTheme extends Theme {

    /**
     * No passed-date check is needed because year + 1 is always ahead: on 1 January at 00:05 the
     * result is still the following 1 January, almost a year away.
     */
    @Override
    public Calendar getTargetDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year + 1, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar;
    }

    @Override
    public int getPriority() {
        return 90;
    }

    @Override
    public String getKey() {
        return "newyear";
    }

    @Override
    public int getNameResId() {
        return R.string.new_years_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165964;
    }

    @Override
    public int getImageResId() {
        return 2131165963;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165965;
    }

    @Override
    public int getBannerResId() {
        return 2131165962;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165966;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineNewYear;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.newYearDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.newYearLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
