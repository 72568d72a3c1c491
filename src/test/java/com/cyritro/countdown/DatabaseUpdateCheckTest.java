/*
 * Runs the start-up update check on Wi-Fi against a local UpdateServer that serves the bundled
 * time-zone file under a chosen version. A newer version is downloaded, installed and recorded in
 * the preferences, and later starts open it even offline. An equal version leads to no download. A
 * failed install leaves the bundled file and its preferences in place.
 */
package com.cyritro.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import app.place.PlaceDatabase;
import com.cyritro.countdown.task.DatabaseDownloadTask;
import com.cyritro.countdown.util.DatabaseInfo;
import standin.server.UpdateServer;

/** The update check on start (on Wi-Fi) against the update server stand-in, and the install of a download. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateCheckTest {

    /**
     * Shared with the app under test, so values written here and by the app are seen by both.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences common = app.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
    private UpdateServer server;

    @Before
    public void onWifi() {
        // Background work of the tasks runs in place; their results arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setWifi(NetworkInfo.State.CONNECTED);
    }

    /**
     * Tells the shadow connectivity manager that Wi-Fi is in the given state, which decides
     * whether the check runs.
     */
    private void setWifi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @After
    public void stopServer() {
        // Stops the server only if a test started one.
        if (server != null) server.stop();
    }

    /** Starts the app again with the update server announcing the given version. */
    private void startWithUpdate(int version) throws Exception {
        // The server starts once per test, on port 0 so that a free port is chosen, and its check
        // URL is stored where the app reads it. Later calls only restart the app.
        if (server == null) {
            server = new UpdateServer(0, app.getAssets().open("tad-tz.appdb").readAllBytes(), version);
            app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).edit()
                    .putString("update_check_url", server.getCheckUrl()).commit();
        }
        app.onCreate();
        // Idling the main looper delivers the task results posted during onCreate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsInstalledAndOpenedOnTheNextStart() throws Exception {
        // One above the open dataset count, so the announced version is always newer.
        int newer = PlaceDatabase.getInstance().getDatasetCount() + 1;
        startWithUpdate(newer);

        String name = "tadtz" + newer + ".appdb";
        // The app makes exactly two requests, the check and then the download of the file named
        // after the version: for version 7 that is /db/tadtz7.appdb.
        assertEquals(Arrays.asList("/apps/msg.php", "/db/" + name), server.getRequests());
        assertEquals(name, common.getString("tzdbname", null));
        assertEquals(newer, common.getInt("tzdbversion", 0));
        assertEquals(newer, PlaceDatabase.getInstance().getDatasetCount());
        // The installed file replaces the bundled copy, which is removed.
        assertFalse(new File(app.getFilesDir(), "tad-tz.appdb").exists());

        // The next start, offline, opens the installed file instead of the bundled one
        setWifi(NetworkInfo.State.DISCONNECTED);
        // Offline, no request is made, so the count stays at 2. The version still being the newer
        // one shows that the installed file was opened.
        startWithUpdate(newer);
        assertEquals(newer, PlaceDatabase.getInstance().getDatasetCount());
        assertFalse(new File(app.getFilesDir(), "tad-tz.appdb").exists());
        assertEquals(2, server.getRequests().size());
    }

    @Test
    public void sameVersionInstallsNothing() throws Exception {
        // The announced version equals the installed one, so only the check request is made.
        int installed = common.getInt("tzdbversion", 0);
        int dataset = PlaceDatabase.getInstance().getDatasetCount();
        startWithUpdate(installed);

        assertEquals(Arrays.asList("/apps/msg.php"), server.getRequests());
        assertEquals("tad-tz.appdb", common.getString("tzdbname", null));
        assertEquals(installed, common.getInt("tzdbversion", 0));
        assertEquals(dataset, PlaceDatabase.getInstance().getDatasetCount());
    }

    @Test
    public void failedInstallKeepsTheCurrentDatabase() throws Exception {
        // A download URL with an empty path segment names no database file, so the install fails.
        File download = File.createTempFile("tad_", ".appdb", app.getCacheDir());
        Files.write(download.toPath(), app.getAssets().open("tad-tz.appdb").readAllBytes());
        // The install is run directly on a real copy of the asset, so any failure comes from the
        // name in the URL and not from the file's contents.
        new DatabaseDownloadTask(app, new DatabaseInfo(new URL("http://localhost/db//tadtz5.appdb"), 5), null)
                .install(download);

        assertEquals("tad-tz.appdb", common.getString("tzdbname", null));
        // The bundled file and its version of 1 remain recorded.
        assertEquals(1, common.getInt("tzdbversion", 0));
        assertTrue(new File(app.getFilesDir(), "tad-tz.appdb").isFile());
    }
}
