/*
 * Checks the first start of the application that Robolectric creates. The first-run flag must be
 * cleared, the bundled time-zone file copied to the files directory and recorded by name, and the
 * place database opened. The first message under the analytics log tag must report that collection
 * is enabled.
 */
package com.cyritro.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.place.PlaceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CountdownApplicationTest {

    @Test
    public void firstStartOpensThePlacesAndRecordsTheRun() {
        // Robolectric starts the application the manifest names, with fresh files and preferences
        CountdownApplication app = (CountdownApplication) RuntimeEnvironment.getApplication();

        SharedPreferences prefs = app.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
        // The default of true means that false can only come from the start having written the
        // flag.
        assertFalse(prefs.getBoolean("first_run", true));
        assertEquals("tad-tz.appdb", prefs.getString("tzdbname", null));
        assertTrue(new File(app.getFilesDir(), "tad-tz.appdb").isFile());
        assertEquals("Adelaide", PlaceDatabase.getInstance().getRecord(5).getName());
        assertEquals("Analytics collection enabled", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
