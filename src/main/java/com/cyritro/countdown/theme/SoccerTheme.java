/*
 * Constant settings for the theme keyed "soccer", whose name comes from
 * R.string.football_theme_name and whose colors come from the football-named R.color fields; it
 * has no preset date and priority 70.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class SoccerTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Sorts after ElectionTheme's 60 and before LaunchTheme's 80; ThemeManager also finds the
     * theme by this number.
     */
    @Override
    public int getPriority() {
        return 70;
    }

    @Override
    public String getKey() {
        return "soccer";
    }

    @Override
    public int getNameResId() {
        return R.string.football_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165939;
    }

    @Override
    public int getImageResId() {
        return 2131165938;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165940;
    }

    @Override
    public int getBannerResId() {
        return 2131165937;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165941;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineFootball;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.footballDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.footballLight;
    }

    /**
     * Same font file as AmericanFootballTheme, ElectionTheme, HalloweenTheme, LaunchTheme and
     * UnknownTheme.
     */
    @Override
    public String getFontPath() {
        return "fonts/RobotoSlab-Regular.ttf";
    }
}
