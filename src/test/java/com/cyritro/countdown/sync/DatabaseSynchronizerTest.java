/*
 * Runs the time-zone database download against a local TimeZoneDbServer over HTTPS and checks what
 * it installs or leaves untouched. Before each test, the server is started with the bundled
 * tad-tz.appdb asset and a dataset count one above the current PlaceDatabase. A PKCS12 keystore
 * holding the server's certificate becomes the default SSL socket factory, and the host, app key
 * and secret go into the countdownprefs preferences. After each test the server stops and the
 * saved default factory is put back. The success case drives the Settings force item; the refusal
 * case calls DatabaseSynchronizer directly with a handler that records progress steps.
 */
package com.cyritro.countdown.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;

import com.cyritro.countdown.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.BindException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.place.PlaceDatabase;
import standin.server.TimeZoneDbServer;
import tzdb.client.TimeZoneDbException;

/** The forced download (Settings' force item) through the signed time-zone database service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSynchronizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences common = app.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
    private final SharedPreferences settings = app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE);
    /**
     * Kept so that stopService can restore the process-wide default after startService replaces
     * it.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private TimeZoneDbServer server;
    private int newer;

    @Before
    public void startService() throws Exception {
        // One above the installed count, so the served file is newer. The success test expects
        // this number in the file name, as tzdbversion, and as the new dataset count.
        newer = PlaceDatabase.getInstance().getDatasetCount() + 1;
        byte[] bundled = app.getAssets().open("tad-tz.appdb").readAllBytes();
        // Retries while the port is taken. The BindException is rethrown on the 301st failure,
        // after 300 waits of 100 ms, about 30 seconds.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new TimeZoneDbServer("countdown-test", "s3cret", bundled, newer);
            } catch (BindException e) {
                // Port 443 may be held for a moment by the same test of another build.
                if (tries == 300) throw e;
                Thread.sleep(100);
            }
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty keystore, so the server's certificate is its single
        // trusted entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", server.getCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // The default factory is static, so this trust applies to every HttpsURLConnection in the
        // process until stopService restores the saved one.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // commit writes synchronously, so the values are stored before either test starts a
        // download.
        settings.edit().putString("tzdb_host", "localhost").putString("tzdb_app_key", "countdown-test")
                .putString("tzdb_secret", "s3cret").commit();
    }

    @After
    public void stopService() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    @Test
    public void forcedDownloadInstallsTheServiceFile() {
        // Runs AsyncTasks inline on the calling thread, so any task started by the click finishes
        // before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference force = activity.findPreference("force_tz_db_update");
        // Invoking the click listener directly stands for tapping the force item.
        force.getOnPreferenceClickListener().onPreferenceClick(force);
        shadowOf(Looper.getMainLooper()).idle();

        // For example, with four datasets installed, newer is 5 and the expected file is
        // tadtz5.appdb.
        String name = "tadtz" + newer + ".appdb";
        assertEquals(name, common.getString("tzdbname", null));
        assertEquals(newer, common.getInt("tzdbversion", 0));
        assertTrue(new File(app.getFilesDir(), name).exists());
        assertEquals(newer, PlaceDatabase.getInstance().getDatasetCount());
    }

    @Test
    public void wrongSecretIsRefusedAndNothingChanges() {
        // Overwrites the secret that startService stored, so the server should refuse the request.
        settings.edit().putString("tzdb_secret", "wrong").commit();
        int dataset = PlaceDatabase.getInstance().getDatasetCount();
        List<Integer> steps = new ArrayList<>();

        TimeZoneDbException e = assertThrows(TimeZoneDbException.class, () ->
                new DatabaseSynchronizer(app).synchronize(app, new SyncProgressHandler(app) {
                    @Override
                    public boolean onProgress(int step, int all) {
                        // Records each step reported; add returns true.
                        return steps.add(step);
                    }
                }));
        // The refusal carries the 401 status in its cause. The checks below show that no progress
        // step ran and that the bundled tad-tz.appdb at version 1 and the dataset count stayed as
        // they were.
        assertTrue(e.getCause().getMessage().contains("401"));
        assertTrue(steps.isEmpty());
        assertEquals("tad-tz.appdb", common.getString("tzdbname", null));
        assertEquals(1, common.getInt("tzdbversion", 0));
        assertEquals(dataset, PlaceDatabase.getInstance().getDatasetCount());
    }
}
