/*
 * A theme that reports itself as not listed, has an empty key and no target date, and reuses
 * GenericTheme's three colors at priority 131.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class PhotoTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    @Override
    public int getPriority() {
        return 131;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public int getNameResId() {
        return R.string.photo_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165919;
    }

    @Override
    public int getImageResId() {
        return 2131165918;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165920;
    }

    @Override
    public int getBannerResId() {
        return 2131165917;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165921;
    }

    /**
     * Same line, dark and light color ids as GenericTheme, so both themes draw with the same
     * colors.
     */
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
        return "fonts/PlayfairDisplay-Regular.ttf";
    }

    /**
     * Overrides Theme's default of true; UnknownTheme is the only other class here that does so.
     */
    @Override
    public boolean isListed() {
        return false;
    }
}
