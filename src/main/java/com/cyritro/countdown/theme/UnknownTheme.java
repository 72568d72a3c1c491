/*
 * Fallback theme that ThemeManager.getTheme creates for a priority it has no entry for: priority
 * 0, not listed, no target date, and resources borrowed from other themes.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class UnknownTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Same key as GenericTheme.
     */
    @Override
    public String getKey() {
        return "generic";
    }

    @Override
    public int getNameResId() {
        return R.string.unknown_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165989;
    }

    @Override
    public int getImageResId() {
        return 2131165988;
    }

    /**
     * Same background id as ChristmasTheme and the same widget image id as GenericTheme; the line
     * color is Christmas's, and the dark and light colors are AmericanFootballTheme's.
     */
    @Override
    public int getBackgroundResId() {
        return 2131165915;
    }

    @Override
    public int getBannerResId() {
        return 2131165987;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165946;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineXmas;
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

    @Override
    public boolean isListed() {
        return false;
    }
}
