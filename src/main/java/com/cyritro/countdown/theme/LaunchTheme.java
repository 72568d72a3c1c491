/*
 * Fixed values for a theme with no preset date, priority 80 and key "launch", plus the string,
 * drawable and color resource ids and font path used to render it.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class LaunchTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * ThemeManager keys its map by this number, so a later registration with 80 would replace this
     * theme.
     */
    @Override
    public int getPriority() {
        return 80;
    }

    @Override
    public String getKey() {
        return "launch";
    }

    @Override
    public int getNameResId() {
        return R.string.launch_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165959;
    }

    @Override
    public int getImageResId() {
        return 2131165958;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165960;
    }

    @Override
    public int getBannerResId() {
        return 2131165957;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165961;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineLaunch;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.launchDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.launchLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/RobotoSlab-Regular.ttf";
    }
}
