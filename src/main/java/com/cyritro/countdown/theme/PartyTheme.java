/*
 * Constant settings for a theme with no preset date, priority 100 and key "party", along with its
 * name, drawables, colors and Playfair Display font path.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class PartyTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Lookup key in ThemeManager and sort key for compareTo; 100 places it after NewYearTheme's 90
     * and before RetirementTheme's 110.
     */
    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public String getKey() {
        return "party";
    }

    @Override
    public int getNameResId() {
        return R.string.party_theme_name;
    }

    /**
     * Drawable ids are literal integers, while the name and color ids come from R.
     */
    @Override
    public int getIconResId() {
        return 2131165969;
    }

    @Override
    public int getImageResId() {
        return 2131165968;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165970;
    }

    @Override
    public int getBannerResId() {
        return 2131165967;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165971;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineParty;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.partyDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.partyLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
