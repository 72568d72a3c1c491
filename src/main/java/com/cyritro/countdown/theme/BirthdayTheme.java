/*
 * Constant settings for a theme with no preset date, priority 30 and key "birthday"; ThemeManager
 * looks it up by that priority, and Theme.compareTo sorts it between BasketballTheme (20) and
 * ChristmasTheme (40).
 */
package com.cyritro.countdown.theme;

import com.cyritro.countdown.R;

import java.util.Calendar;

public class BirthdayTheme extends Theme {

    @Override
    public Calendar getTargetDate() {
        return null;
    }

    @Override
    public int getPriority() {
        return 30;
    }

    @Override
    public String getKey() {
        return "birthday";
    }

    @Override
    public int getNameResId() {
        return R.string.birthday_theme_name;
    }

    @Override
    public int getIconResId() {
        return 2131165909;
    }

    @Override
    public int getImageResId() {
        return 2131165908;
    }

    @Override
    public int getBackgroundResId() {
        return 2131165910;
    }

    @Override
    public int getBannerResId() {
        return 2131165907;
    }

    @Override
    public int getWidgetImageResId() {
        return 2131165911;
    }

    @Override
    public int getLineColorResId() {
        return R.color.lineBirthDay;
    }

    @Override
    public int getDarkColorResId() {
        return R.color.birthdayDark;
    }

    @Override
    public int getLightColorResId() {
        return R.color.birthdayLight;
    }

    /**
     * Same font file as ChristmasTheme, DueDateTheme, RetirementTheme and VacationTheme.
     */
    @Override
    public String getFontPath() {
        return "fonts/LobsterTwo-Bold.ttf";
    }
}
