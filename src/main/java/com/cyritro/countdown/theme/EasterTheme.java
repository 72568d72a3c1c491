/*
 * Constant settings for a theme with no preset date, priority 157 and key "easter"; the class is
 * not public, so only code in this package, such as ThemeManager, can create it.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

class EasterTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Among the priorities in these theme classes only HalloweenTheme's 256 is higher, so
     * ascending compareTo order puts this theme near the end.
     */
    @Override
    public int getPriority() {
        return 157;
    }

    @Override
    public String getKey() {
        return "easter";
    }

    @Override
    public int getNameResId() {
        return R.string.easter_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165929;
    }

    @Override
    public int getImageResId() {
        return 2131165928;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165930;
    }

    @Override
    public int getBannerResId() {
        return 2131165927;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165931;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineEaster;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.easterDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.easterLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
