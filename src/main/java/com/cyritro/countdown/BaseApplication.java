/*
 * Application base that, on process start, opens the place and time-zone databases, runs a
 * one-time first-run hook, and then starts a background database check when Wi-Fi is connected.
 * The places data is read straight from a bundled asset. The time-zone data is read from the app's
 * files directory: it is copied there from the assets the first time, and later found through the
 * "tzdbname" entry in the "common_preferences" store. That store also holds the "first_run" flag
 * that gates onFirstRun. Every step in onCreate runs inside one catch-all, so a failure skips the
 * later steps and is only printed.
 */
package com.cyritro.countdown;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyritro.countdown.util.FileUtils;
import com.cyritro.countdown.util.TestEventSeeder;
import com.cyritro.countdown.task.DatabaseCheckTask;

import app.binary.DataFormatException;
import app.place.PlaceDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class BaseApplication extends Application {

    /**
     * Only a connected Wi-Fi network counts (see isNetworkConnected); with none, no update task is
     * started on this launch.
     */
    private void startDatabaseUpdateIfOnline() {

        if (isNetworkConnected()) {

            Log.d("TADAPP_COUNTDOWN", "Starting database update task");

            DatabaseCheckTask dbTask = new DatabaseCheckTask(getBaseContext());
            dbTask.execute();
        }
    }

    /**
     * Copies a bundled asset to filesDir/assetName, replacing any file of that name; for example
     * "tad-tz.appdb" ends up as filesDir/tad-tz.appdb.
     */
    private void copyAssetToFiles(String assetName) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {

            Log.d("TADAPP_COUNTDOWN", String.format("Copying asset '%s' to file system", assetName));

            in = getAssets().open(assetName); // From: File Name
            String outDir = getFilesDir() + "/"; //To: file directory
            String outFileName = outDir + assetName;
            out = new FileOutputStream(outFileName); // Open an output stream to the destination file
            FileUtils.copyStream(in, out);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The id is fixed at 1 whatever the device locale; it is passed as the third argument to
     * PlaceDatabase.open.
     */
    private int initAppLanguage()
    {
        Log.d("TADAPP_COUNTDOWN", "Initialising app language");

        // Language id passed to the places database
        return 1;
    }

    /**
     * Both sources are opened before being handed to PlaceDatabase.open; if opening the time-zone
     * stream throws, the finally block still closes the places stream already opened.
     */
    private void initDatabase() throws DataFormatException, IOException {
        Log.d("TADAPP_COUNTDOWN", "Initialising database facade");
        InputStream placesDb = null;
        InputStream tzDb = null;

        try {
            placesDb = openPlacesDatabase();
            tzDb = openTimezoneDatabase();

            // The streams are closed after this call returns, or throws.
            PlaceDatabase.open(placesDb, tzDb, initAppLanguage());
        } finally {
            if (placesDb != null) {
                placesDb.close();
            }
            if (tzDb != null) {
                tzDb.close();
            }
        }
    }

    private InputStream openPlacesDatabase() throws IOException{
        Log.d("TADAPP_COUNTDOWN", "Initialising places database");

        return getAssets().open("tad-places.appdb");
    }

    /**
     * Example: on first launch "tzdbname" is absent and fileExists(null) is false, so tad-tz.appdb
     * is copied, recorded with version 1 and opened. On later launches the recorded file is opened
     * directly, and if that file has been removed from the files directory, the bundled copy is
     * restored.
     */
    private InputStream openTimezoneDatabase() throws IOException {
        Log.d("TADAPP_COUNTDOWN", "Initialising timezone database");

        // Opens the installed file whose name is stored under "tzdbname"; when none is installed,
        // the bundled asset is copied and its name stored.
        String dbFileName = getSharedPreferences("common_preferences", MODE_PRIVATE).getString("tzdbname", null);

        if(!fileExists(dbFileName)) {
            // Copy the bundled db to the app's file system
            dbFileName = "tad-tz.appdb";
            copyAssetToFiles(dbFileName);

            saveTzdbPreferences(dbFileName);
        }

        return openFileStream(dbFileName);
    }

    /**
     * Null or blank names count as missing, so an absent preference leads to the asset copy in
     * openTimezoneDatabase.
     */
    private boolean fileExists(String fileName) {
        if(fileName == null || fileName.trim().isEmpty()) return false;

        File appStorage = getApplicationContext().getFilesDir();
        File databaseFile = new File(appStorage, fileName);

        return databaseFile.exists();
    }

    private boolean isFirstRun() {
        Log.d("TADAPP_COUNTDOWN", "Checking first time run status");

        SharedPreferences prefs = getSharedPreferences("common_preferences", MODE_PRIVATE);

        // Defaults to true when the key has never been written, so a fresh install reports a first
        // run.
        boolean isFirstRun = prefs.getBoolean("first_run", true);

        if(isFirstRun) Log.d("TADAPP_COUNTDOWN","First time user");

        return isFirstRun;
    }

    /**
     * Throws FileNotFoundException if the file is absent; openTimezoneDatabase checks existence
     * before calling this.
     */
    private InputStream openFileStream(String fileName) throws FileNotFoundException {
        Log.d("TADAPP_COUNTDOWN", String.format("Opening stream to file '%s'", fileName));

        File storage = getApplicationContext().getFilesDir();
        File file = new File(storage, fileName);

        return new FileInputStream(file);
    }

    private void saveTzdbPreferences(String fileName) {
        Log.d("TADAPP_COUNTDOWN", "Saving initial timezone database filename preferences");

        SharedPreferences prefs = getSharedPreferences("common_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("tzdbname", fileName);
        // The version is always written as 1 here; apply() saves asynchronously, so the entries
        // may reach disk after this returns.
        editor.putInt("tzdbversion", 1);
        editor.apply();
    }

    private void markFirstRunComplete() {
        Log.d("TADAPP_COUNTDOWN", "First time run complete");

        SharedPreferences prefs = getSharedPreferences("common_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("first_run", false);
        editor.apply();
    }

    /**
     * Checks only the Wi-Fi network, so a device on mobile data alone reports false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo.isConnected();
    }

    /**
     * Hook for subclasses, empty by default; it runs only while "first_run" is still true.
     */
    protected void onFirstRun(){};

    @Override
    public void onCreate() {

        super.onCreate();

        Log.d("TADAPP_COUNTDOWN", "Creating TAD Application. BuildConfig.DEBUG set to " + BuildConfig.DEBUG);

        try {

            TestEventSeeder.logFilesDirectory(getApplicationContext());

            // Runs first, so onFirstRun below is only called after PlaceDatabase.open has
            // returned.
            initDatabase();

            if(isFirstRun()){
                onFirstRun();
                // The flag is cleared after the hook, so if onFirstRun throws, the flag stays true
                // and the hook runs again on the next launch.
                markFirstRunComplete();
            }

            startDatabaseUpdateIfOnline();

            TestEventSeeder.logFilesDirectory(getApplicationContext());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
