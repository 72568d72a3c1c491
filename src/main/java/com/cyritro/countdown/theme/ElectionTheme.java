/*
 * Returns constants for a theme with key "election", priority 60 and no preset date, along with
 * the resource ids and Roboto Slab font path used to render it.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class ElectionTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Serves as the lookup key in ThemeManager and the sort key in Theme.compareTo; 60 sorts after
     * DueDateTheme (50) and before SoccerTheme (70).
     */
    @Override
    public int getPriority() {
        return 60;
    }

    @Override
    public String getKey() {
        return "election";
    }

    @Override
    public int getNameResId() {
        return R.string.election_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165934;
    }

    @Override
    public int getImageResId() {
        return 2131165933;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165935;
    }

    @Override
    public int getBannerResId() {
        return 2131165932;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165936;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineElection;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.electionDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.electionLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/RobotoSlab-Regular.ttf";
    }
}
