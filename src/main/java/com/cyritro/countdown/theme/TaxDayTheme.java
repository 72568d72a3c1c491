/*
 * Returns fixed values for a theme with key "taxday", priority 111 and no preset date, plus its
 * string, drawable, color and font references.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class TaxDayTheme extends Theme {

    /**
     * Null, so any date for this theme has to come from elsewhere rather than being computed here
     * as ChristmasTheme does.
     */
    @Override
    public Calendar getTargetDate() {
        return null;
    }

    /**
     * Falls between RetirementTheme (110) and VacationTheme (120) in compareTo order.
     */
    @Override
    public int getPriority() {
        return 111;
    }

    @Override
    public String getKey() {
        return "taxday";
    }

    @Override
    public int getNameResId() {
        return R.string.tax_day_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165979;
    }

    @Override
    public int getImageResId() {
        return 2131165978;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165980;
    }

    @Override
    public int getBannerResId() {
        return 2131165977;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165981;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineTaxDay;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.taxDayDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.taxDayLight;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }
}
