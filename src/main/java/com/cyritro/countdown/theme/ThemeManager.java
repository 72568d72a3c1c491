/*
 * Lazily created single registry that builds one instance of each theme class, stores them by
 * priority, and hands back the theme for a priority or all stored themes.
 */
package com.cyritro.countdown.theme;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ThemeManager {

    private static ThemeManager mInstance;

    /**
     * Keyed by getPriority(), not getKey(), so priorities double as theme identifiers.
     */
    private Map<Integer, Theme> mThemes = new HashMap<>();

    private ThemeManager() {
        register(new AmericanFootballTheme());
        register(new BasketballTheme());
        register(new BirthdayTheme());
        register(new ChristmasTheme());
        register(new DueDateTheme());
        register(new ElectionTheme());
        register(new EasterTheme());
        register(new SoccerTheme());
        register(new GenericTheme());
        register(new HalloweenTheme());
        register(new WeddingTheme());
        register(new LaunchTheme());
        register(new NewYearTheme());
        register(new PartyTheme());
        register(new RetirementTheme());
        register(new TaxDayTheme());
        register(new ThanksgivingTheme());
        register(new VacationTheme());
        register(new ValentinesTheme());
        register(new WeddingTheme2());
        register(new PhotoTheme());
    }

    private void register(Theme theme) {
        // put replaces any theme already stored under the same priority, so the later registration
        // wins.
        mThemes.put(theme.getPriority(), theme);
    }

    public static ThemeManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeManager();
        }
        return mInstance;
    }

    public Theme getTheme(int priority) {
        if (mThemes.containsKey(priority)) {
            return mThemes.get(priority);
        } else {
            // A priority with no entry gets a fresh UnknownTheme, so this method never returns
            // null.
            return new UnknownTheme();
        }
    }

    public Collection<Theme> getThemes() {
        // A HashMap values view, in no priority order, so callers that need order can sort with
        // Theme's compareTo.
        return mInstance.mThemes.values();
    }
}
