/*
 * Describes one countdown theme by returning constants: no target date, priority 10, the key
 * "afootball", and the string, drawable, color and font references needed to draw it.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class AmericanFootballTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * ThemeManager also stores this theme under this number, and Theme.compareTo sorts by it, so
     * 10 places it after GenericTheme's 1 and before BasketballTheme's 20.
     */
    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public String getKey() {
        return "afootball";
    }

    @Override
    public int getNameResId() {
        return R.string.american_football_theme_name;
    }

    /**
     * Drawable getters return literal integer ids, while the name and color getters use R fields.
     */
    @Override
    public int getIconResId() {
        return 2131165901;
    }

    @Override
    public int getImageResId() {
        return 2131165900;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165897;
    }

    @Override
    public int getBannerResId() {
        return 2131165899;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165898;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineAmericanFootball;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.americanFootballDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.americanFootballLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/RobotoSlab-Regular.ttf";
    }
}
