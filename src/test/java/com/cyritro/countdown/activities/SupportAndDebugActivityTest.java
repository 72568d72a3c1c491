/*
 * Checks the support FAQ, the support form and the debug screen. For the first two it reads the
 * URL their WebView last loaded through Robolectric's shadow. The FAQ URL must carry the app
 * version and the place database's record and dataset counts. With no active network the WebView
 * stays hidden and loads nothing, and a notice is shown instead. The form URL must carry the
 * Android release and the paid flag. The debug screen is reached through the settings switch and
 * must add the sample countdowns.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.CountdownContract.EventContract;

import app.place.PlaceDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportAndDebugActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String loadedUrl(Activity activity) {
        // This returns null when the WebView never loaded anything, which the no-connection test
        // relies on.
        return shadowOf((WebView) activity.findViewById(R.id.webkit)).getLastLoadedUrl();
    }

    @Test
    public void faqLoadsWithVersionAndDatabaseCounts() {
        String url = loadedUrl(Robolectric.buildActivity(SupportFaqActivity.class).setup().get());
        PlaceDatabase db = PlaceDatabase.getInstance();
        // The trailing "&" ends the db_timezone value, so a larger count that begins with the same
        // digits cannot match. The URL is passed as the failure message.
        assertTrue(url, url.contains("version=1.0-1&db_place=" + db.getRecordCount()
                + "&db_timezone=" + db.getDatasetCount() + "&"));
    }

    @Test
    public void faqWithoutConnectionShowsTheNotice() {
        // Clearing the active network before the screen is built makes it find no connection when
        // it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SupportFaqActivity activity = Robolectric.buildActivity(SupportFaqActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.webkit).getVisibility());
        assertNull(loadedUrl(activity));
        ArrayList<View> notice = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(notice,
                app.getString(R.string.no_internet_connection), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the window carries the notice text.
        assertEquals(1, notice.size());
    }

    @Test
    public void formSendsAndroidVersionAndThePaidFlag() {
        String url = loadedUrl(Robolectric.buildActivity(SupportFormActivity.class).setup().get());
        // basic_upgrade is false because nothing in this test marks the user as paid.
        assertTrue(url, url.contains("&android_version=" + Build.VERSION.RELEASE + "&basic_upgrade=false&"));
    }

    @Test
    public void debugScreenAddsTheSampleCountdowns() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivityTest.tap(settings, "debug_mode");
        // The debug screen is built from the intent that the settings screen actually started, so
        // it receives the same extras it would in the app.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        try (Cursor cursor = app.getContentResolver().query(EventContract.contentUri, null, null, null, null)) {
            // No countdowns are inserted beforehand here, so all ten rows come from the debug
            // screen, which then finishes on its own.
            assertEquals(10, cursor.getCount());
        }
        assertTrue(debug.isFinishing());
    }
}
