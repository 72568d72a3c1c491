/*
 * Fixed settings for a theme with no preset date, priority 110 and key "retirement", plus its
 * name, drawable, color and Lobster Two font references.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class RetirementTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * One below TaxDayTheme's 111; ThemeManager keys by priority, so adjacent values still index
     * distinct themes, and compareTo sorts this one first.
     */
    @Override
    public int getPriority() {
        return 110;
    }

    @Override
    public String getKey() {
        return "retirement";
    }

    @Override
    public int getNameResId() {
        return R.string.retirement_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165974;
    }

    @Override
    public int getImageResId() {
        return 2131165973;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165975;
    }

    @Override
    public int getBannerResId() {
        return 2131165972;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165976;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineRetirement;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.retirementDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.retirementLight;
    }

    /**
     * Same font file as BirthdayTheme, ChristmasTheme, DueDateTheme and VacationTheme.
     */
    @Override
    public String getFontPath() {
        return "fonts/LobsterTwo-Bold.ttf";
    }
}
