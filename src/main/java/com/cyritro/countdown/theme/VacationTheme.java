/*
 * Constant settings for a theme with no preset date, priority 120 and key "vacation", plus its
 * name string, drawables, colors and Lobster Two font path.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class VacationTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Sorts after TaxDayTheme's 111 and before PhotoTheme's 131; it is also ThemeManager's map
     * key, so a later registration with 120 would replace this theme.
     */
    @Override
    public int getPriority() {
        return 120;
    }

    @Override
    public String getKey() {
        return "vacation";
    }

    @Override
    public int getNameResId() {
        return R.string.vacation_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165992;
    }

    @Override
    public int getImageResId() {
        return 2131165991;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165993;
    }

    @Override
    public int getBannerResId() {
        return 2131165990;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165994;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineVacation;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.vacationDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.vacationLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/LobsterTwo-Bold.ttf";
    }
}
