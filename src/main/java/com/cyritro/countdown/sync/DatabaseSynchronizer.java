/*
 * Fetches the service's current time-zone database and installs it in three steps, reporting each
 * step to a SyncProgressHandler that may stop the run. createClient builds a signed client from
 * the key, secret and host held in preferences. synchronize asks that client for the database
 * info, downloads the file to a temporary file and hands the file to DatabaseDownloadTask.install.
 * If the run stops or fails after the temporary file is created and before install, the file is
 * deleted.
 */
package com.cyritro.countdown.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.task.DatabaseDownloadTask;
import com.cyritro.countdown.util.FileUtils;

import java.io.File;
import java.io.IOException;

import tzdb.client.DatabaseInfo;
import tzdb.client.RequestSigner;
import tzdb.client.TimeZoneDbClient;
import tzdb.client.TimeZoneDbException;
import tzdb.client.UserAgent;

/**
 * Downloads the current time-zone database from the time-zone database service, whatever the
 * installed version, and installs it as the update check does.
 */
public class DatabaseSynchronizer {

    private static final String LOG_TAG = DatabaseSynchronizer.class.getSimpleName();
    private static final int TZ_DATABASE = 1002; // tad-tz
    private static final int STEPS = 3;
    private final Context context;

    public DatabaseSynchronizer(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the package manager does not know the package, and that null then goes
     * into the user agent as the version.
     */
    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private TimeZoneDbClient createClient(Context context) {
        RequestSigner signer = new RequestSigner(PreferencesHelper.getTzdbAppKey(context),
                PreferencesHelper.getTzdbSecret(context), new Base64Signer());
        UserAgent userAgent = new UserAgent("Countdown", getVersionName(context), "Android " + Build.VERSION.RELEASE);
        return new TimeZoneDbClient(PreferencesHelper.getTzdbHost(context), signer, userAgent);
    }

    /**
     * Fetches the database info, downloads the file and installs it, reporting each step.
     *
     * @throws TimeZoneDbException When the service refuses or fails, or the download fails.
     */
    public void synchronize(Context context, SyncProgressHandler handler) throws TimeZoneDbException {
        TimeZoneDbClient client = createClient(context);

        // Nothing is on disk yet, so a failure here needs no cleanup.
        DatabaseInfo info = client.fetchDatabaseInfo(TZ_DATABASE);
        Log.d(LOG_TAG, String.format("Service database version %d at %s", info.getVersion(), info.getUrl()));
        if (!handler.onProgress(1, STEPS)) {
            return;
        }

        File file;
        try {
            // The IOException is wrapped so that callers handle a single exception type for the
            // whole run.
            file = FileUtils.createTempDbFile(context);
        } catch (IOException e) {
            throw new TimeZoneDbException(e);
        }
        try {
            client.downloadDatabase(file, info.getUrl(), info.getMd5());
        } catch (TimeZoneDbException e) {
            file.delete();
            throw e;
        }
        // A stop after the download deletes the file, so no temporary copy is left behind.
        if (!handler.onProgress(2, STEPS)) {
            file.delete();
            return;
        }

        // The service's info is turned into the app's own DatabaseInfo, carrying the URL and
        // version that the install takes.
        com.cyritro.countdown.util.DatabaseInfo installInfo =
                new com.cyritro.countdown.util.DatabaseInfo(info.getUrl(), info.getVersion());
        new DatabaseDownloadTask(context, installInfo, null).install(file);
        // The return value is ignored, because nothing is left to stop.
        handler.onProgress(3, STEPS);
    }
}
