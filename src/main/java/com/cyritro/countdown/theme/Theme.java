/*
 * Abstract base that every theme extends: subclasses supply constant or computed values through
 * the abstract getters, isListed defaults to true, and themes order by ascending priority.
 */
package com.cyritro.countdown.theme;

import java.util.Calendar;

public abstract class Theme implements Comparable<Theme> {

    public abstract Calendar getTargetDate();

    public abstract int getPriority();

    public abstract String getKey();

    public abstract int getNameResId();

    public abstract int getIconResId();

    public abstract int getImageResId();

    public abstract int getBackgroundResId();

    public abstract int getBannerResId();

    public abstract int getWidgetImageResId();

    public abstract int getLineColorResId();

    public abstract int getDarkColorResId();

    public abstract int getLightColorResId();

    public abstract String getFontPath();

    public boolean isListed() {
        return true;
    }

    /**
     * The result is negative when this priority is lower: GenericTheme (1) against ChristmasTheme
     * (40) gives -39, so Generic sorts first.
     */
    public int compareTo(Theme theme) {
        return getPriority() - theme.getPriority();
    }
}
