/*
 * Computes a fresh target date on each call: midnight at the start of 24 December in the default
 * time zone, rolled to the next year once that moment is past; the other getters return constants
 * such as priority 40.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class ChristmasTheme extends Theme {

    /**
     * Example: called on 24 December at 09:00, this year's midnight is already behind, so the
     * result is 24 December of next year; called on 23 December, it stays this year.
     */
    @Override
    public Calendar getTargetDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Only year, month, day, hour, minute and second are overwritten.
        calendar.set(year, Calendar.DECEMBER, 24, 0, 0, 0);
        // Once this year's date has passed, the target is next year's.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.YEAR, 1);
        return calendar;
    }

    @Override
    public int getPriority() {
        return 40;
    }

    @Override
    public String getKey() {
        return "christmas";
    }

    @Override
    public int getNameResId() {
        return R.string.christmas_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165914;
    }

    @Override
    public int getImageResId() {
        return 2131165913;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165915;
    }

    @Override
    public int getBannerResId() {
        return 2131165912;
    }

    /**
     * Only the widget image comes from an R field here; the other drawables are literal ids.
     */
    @Override
    public int getWidgetImageResId() {
        return R.drawable.theme_christmas_widget_small;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineXmas;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.xmasDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.xmasLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/LobsterTwo-Bold.ttf";
    }
}
