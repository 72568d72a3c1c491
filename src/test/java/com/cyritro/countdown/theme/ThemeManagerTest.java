/*
 * Checks the theme classes against the app's resources and their dated targets. The first test
 * gathers the themes from ThemeManager plus the one getTheme(-1) returns, twenty-one in all. It
 * resolves each theme's drawables, name string, colors and font asset. The drawable helper fails
 * on any id that is not a loadable drawable, and getColor throws for an id with no color. The
 * second test checks that three dated themes each have a target between now and 366 days ahead.
 */
package com.cyritro.countdown.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * Asserts that the id is a drawable that loads, then returns its entry name so callers can
     * check the file-name prefix.
     */
    private static String drawable(Resources res, int id) {
        assertEquals("drawable", res.getResourceTypeName(id));
        assertNotNull(res.getDrawable(id, null));
        return res.getResourceEntryName(id);
    }

    /** The literal drawable ids in the theme classes name the art of their kind. */
    @Test
    public void everyThemeResolvesItsResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        List<Theme> themes = new ArrayList<>(ThemeManager.getInstance().getThemes());
        themes.add(ThemeManager.getInstance().getTheme(-1));
        // Twenty themes from getThemes plus the one for id -1.
        assertEquals(21, themes.size());
        for (Theme theme : themes) {
            assertTrue(drawable(res, theme.getIconResId()).startsWith("tc_"));
            assertTrue(drawable(res, theme.getImageResId()).startsWith("ic_theme_"));
            assertTrue(drawable(res, theme.getBannerResId()).startsWith("banner_ic_"));
            drawable(res, theme.getBackgroundResId());
            drawable(res, theme.getWidgetImageResId());
            assertTrue(res.getString(theme.getNameResId()).length() > 0);
            res.getColor(theme.getLineColorResId(), null);
            res.getColor(theme.getDarkColorResId(), null);
            res.getColor(theme.getLightColorResId(), null);
            // Reading one byte shows that the font asset exists and is not empty.
            try (InputStream font = context.getAssets().open(theme.getFontPath())) {
                assertTrue(font.read() >= 0);
            }
        }
        assertEquals("tc_halloween_icon", res.getResourceEntryName(new HalloweenTheme().getIconResId()));
    }

    /** A dated theme offers the coming date, also once this year's has passed. */
    @Test
    public void datedThemesLieAheadWithinAYear() {
        for (Theme theme : new Theme[]{new ValentinesTheme(), new HalloweenTheme(), new ChristmasTheme()}) {
            long target = theme.getTargetDate().getTimeInMillis();
            long now = System.currentTimeMillis();
            // 366 days allows for a leap year; the theme key is the failure message, so a failing
            // theme is named.
            assertTrue(theme.getKey(), target >= now && target - now <= 366L * 24 * 3600 * 1000);
        }
    }
}
