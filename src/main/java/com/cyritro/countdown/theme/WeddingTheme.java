/*
 * Constant settings for a theme with no preset date, priority 132 and key "justmarried", whose
 * name comes from R.string.wedding2_theme_name.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class WeddingTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * ThemeManager stores this theme under 132, and compareTo sorts by it; a theme registered
     * later under the same number replaces it in that map.
     */
    @Override
    public int getPriority() {
        return 132;
    }

    @Override
    public String getKey() {
        return "justmarried";
    }

    @Override
    public int getNameResId() {
        return R.string.wedding2_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165954;
    }

    @Override
    public int getImageResId() {
        return 2131165953;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165955;
    }

    @Override
    public int getBannerResId() {
        return 2131165952;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165956;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineWedding;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.weddingDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.weddingLight;
    }

    /**
     * Same font file as EasterTheme, NewYearTheme, PartyTheme, PhotoTheme, TaxDayTheme and
     * ThanksgivingTheme.
     */
    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
