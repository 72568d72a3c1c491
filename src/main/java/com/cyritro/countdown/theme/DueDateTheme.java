/*
 * Fixed values for the theme keyed "baby": no target date, priority 50, and its name, drawables,
 * colors and font file.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class DueDateTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Sorts between ChristmasTheme's 40 and ElectionTheme's 60; ThemeManager also finds the theme
     * by this number, not by its key.
     */
    @Override
    public int getPriority() {
        return 50;
    }

    /**
     * The key string is "baby" and is not derived from the class name.
     */
    @Override
    public String getKey() {
        return "baby";
    }

    @Override
    public int getNameResId() {
        return R.string.due_date_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165924;
    }

    @Override
    public int getImageResId() {
        return 2131165923;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165925;
    }

    @Override
    public int getBannerResId() {
        return 2131165922;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165926;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineDueDate;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.dueDateDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.dueDateLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/LobsterTwo-Bold.ttf";
    }
}
