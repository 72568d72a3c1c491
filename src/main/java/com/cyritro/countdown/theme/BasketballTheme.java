/*
 * Returns the constant settings of a theme with no target date, priority 20 and key "basketball",
 * plus its name string, four drawables, three colors and a Roboto font path.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class BasketballTheme extends Theme {

    /**
     * Null means this theme supplies no date of its own, unlike the holiday themes that compute
     * one.
     */
    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Used as this theme's map key in ThemeManager, so a theme registered later with 20 would
     * replace it.
     */
    @Override
    public int getPriority() {
        return 20;
    }

    @Override
    public String getKey() {
        return "basketball";
    }

    @Override
    public int getNameResId() {
        return R.string.basketball_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165904;
    }

    @Override
    public int getImageResId() {
        return 2131165903;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165905;
    }

    @Override
    public int getBannerResId() {
        return 2131165902;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165906;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineBasketBall;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.basketballDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.basketballLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/Roboto-Regular.ttf";
    }
}
