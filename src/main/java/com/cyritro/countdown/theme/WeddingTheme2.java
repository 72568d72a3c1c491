/*
 * Supplies the second wedding theme as constants: drawable, color and string resource ids, a font
 * asset path, a key and a priority, with no computed target date.
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class WeddingTheme2 extends Theme {
    @Override
    public int getIconResId() {
        return R.drawable.tc_wedding02_icon;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.weddingDark;
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_theme_wedding02;
    }

    @Override
    public int getBannerResId() {
        return R.drawable.banner_ic_wedding02;
    }

    @Override
    public int getLightColorResId() {
        return R.color.weddingLight;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineWedding;
    }

    @Override
    public Calendar getTargetDate() {
        // Returns null instead of a Calendar, so unlike date-bound themes such as ValentinesTheme
        // this theme fixes no target date of its own.
        return null;
    }

    @Override
    public String getKey() {
        return "wedding";
    }

    @Override
    public int getWidgetImageResId() {
        return R.drawable.ic_widget_wedding02;
    }

    @Override
    public int getNameResId() {
        return R.string.wedding_theme_name;
    }

    @Override
    public String getFontPath() {
        return "fonts/PlayfairDisplay-Regular.ttf";
    }

    @Override
    public int getPriority() {
        return 130;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_theme_wedding02;
    }
}
