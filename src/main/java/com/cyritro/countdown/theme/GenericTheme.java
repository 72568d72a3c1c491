/*
 * Constant settings for the "generic" theme: no target date, priority 1, and its name, drawables,
 * colors and Roboto font.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class GenericTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * 1 is the lowest registered priority among these classes, so compareTo sorts this theme
     * first; only UnknownTheme, which is never registered, has a lower 0.
     */
    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * UnknownTheme returns this same key, so the key alone does not tell the two apart.
     */
    @Override
    public String getKey() {
        return "generic";
    }

    @Override
    public int getNameResId() {
        return R.string.generic_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165944;
    }

    @Override
    public int getImageResId() {
        return 2131165943;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_generic_widget;
    }

    @Override
    public int getBannerResId() {
        return 2131165942;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165946;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineGeneric;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.genericDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.genericLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/Roboto-Regular.ttf";
    }
}
