package com.cyritro.countdown.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.callback.CompletionCallback;
import com.cyritro.countdown.util.DatabaseInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class DatabaseCheckTask extends AsyncTask<Void, Void, String> {

    private static final String LOG_TAG = DatabaseCheckTask.class.getSimpleName();
    private Context context;
    private boolean forced;
    private CompletionCallback listener;

    /**
     * Constructor
     *
     * @param context The app context that is required for downloads.
     */
    public DatabaseCheckTask(Context context) {
        this(context, false, null);
    }

    /**
     * Constructor
     *
     * @param context The app context that is required for downloads.
     * @param forced  If true, the timezone database is updated regardless of whether there is
     *                a newer database available.
     */
    public DatabaseCheckTask(Context context, boolean forced, CompletionCallback listener) {
        this.context = context;
        this.forced = forced;
        this.listener = listener;
        Log.d(LOG_TAG, "Context is " + context);
    }

    /**
     * Connects to the server of the given URL and reads up to the first 256 characters of data.
     * This method assumes it is being called from a background thread.
     *
     * @param url The server URL.
     * @throws IOException Throws an exception if there was any problem.
     */
    private String fetchText(URL url) throws IOException {
        Log.d(LOG_TAG, "Fetching data from " + url.toString());

        char[] data = new char[256];
        int got;
        try (Reader in = new InputStreamReader(url.openStream())) {
            got = in.read(data);
        }
        if (got > 0) {
            return new String(data, 0, got);
        } else {
            throw new IOException("Server data missing or connection failed");
        }
    }

    /**
     * Forces an update
     *
     * @param info Server data.
     */
    private void forceUpdate(DatabaseInfo info) {
        Log.d(LOG_TAG, "Forced update");
        startDownload(info, listener);
    }

    /**
     * Returns the currently installed database version from what is saved in the preferences.
     *
     * @return Version Version number as an integer.
     */
    private int getInstalledVersion() {
        SharedPreferences preferences = context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
        return preferences.getInt("tzdbversion", 1);
    }

    /**
     * Checks if there is a newer timezone database available on the online store.
     *
     * @param info The server response.
     */
    private boolean isNewerAvailable(DatabaseInfo info) {
        int currentVersion = getInstalledVersion();
        int newerVersion = info.getVersion();

        Log.d(LOG_TAG, "Current database version: " + currentVersion);
        Log.d(LOG_TAG, "Online database version: " + newerVersion);

        return newerVersion > currentVersion;
    }

    /**
     * Tests a string is not blank.
     *
     * @param s The string to test
     * @return False if the string contains only whitespace or is null
     */
    private boolean isNonBlank(String s) {
        return !(s == null || s.trim().isEmpty());
    }

    /**
     * Checks for update.
     *
     * @param info The server response.
     */
    private void checkForUpdate(DatabaseInfo info) {
        Log.d(LOG_TAG, "Normal update");

        // Is it there?
        if (isNewerAvailable(info)) {
            Log.d(LOG_TAG, "Newer database is available");

            startDownload(info, listener);
        } else if (listener != null) {
            // Nothing to download: the check is the whole update.
            listener.onComplete();
        }
    }

    /**
     * Starts the Download task with given DatabaseInfo.
     *
     * @param info The server response.
     */
    private void startDownload(DatabaseInfo info, CompletionCallback listener) {

        Log.d(LOG_TAG, "Starting Download task");

        // Start the download task
        DatabaseDownloadTask task = new DatabaseDownloadTask(context, info, listener);
        task.execute();
    }

    /**
     * Loads the {@link DatabaseInfo} text from the server on a background thread.
     *
     * @param voids Not used.
     * @return Text data from server, or null if none was received.
     */
    @Override
    protected String doInBackground(Void... voids) {
        String data = null;

        try {
            // Check server for info
            URL url = new URL(PreferencesHelper.getUpdateCheckUrl(context));
            String text = fetchText(url);

            if (isNonBlank(text)) {
                data = text;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error fetching update info", e);
        }

        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.currentTimeMillis();
    }

    /**
     * Called once we have results from the server.
     *
     * @param data Text from server.
     */
    @Override
    protected void onPostExecute(String data) {

        try {
            DatabaseInfo info = new DatabaseInfo(data);

            if (forced) {
                // Forced
                forceUpdate(info);
            } else {
                // Check
                checkForUpdate(info);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
            Log.e(LOG_TAG, "Error updating database", e);
        }
    }
}
