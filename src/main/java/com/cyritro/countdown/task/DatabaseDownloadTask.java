package com.cyritro.countdown.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import app.zoneinfo.ZoneInfoFile;
import app.binary.DataFormatException;
import app.place.PlaceDatabase;

import com.cyritro.countdown.callback.CompletionCallback;
import com.cyritro.countdown.util.DatabaseInfo;
import com.cyritro.countdown.util.FileUtils;
import com.cyritro.countdown.util.TestEventSeeder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a timezone database from the online server.
 * If successful, updates the "current" database name and database version preferences.
 */
public class DatabaseDownloadTask extends AsyncTask<Void, Integer, File> {

    private final String logTag = DatabaseDownloadTask.class.getSimpleName();
    private final DatabaseInfo databaseInfo;
    private CompletionCallback listener;
    private final Context context;

    public DatabaseDownloadTask(Context context, DatabaseInfo info, CompletionCallback listener) {
        this.context = context;
        this.databaseInfo = info;
        this.listener = listener;
    }

    /**
     * Copies the file into the app's persistent files directory.
     *
     * @param file The file to copy
     * @return The new file in the files directory.
     * @throws IOException
     */
    private File copyIntoFilesDir(File file) throws IOException {
        File newFile = getFilesDirFile(file.getName());
        FileUtils.copyFile(file, newFile);

        return newFile;
    }

    /**
     * Gets the File (not the data) for a named file in the app's persistent files directory.
     *
     * @param fileName The file name
     * @return The File object
     */
    private File getFilesDirFile(String fileName) {
        File dir = context.getFilesDir();
        return new File(dir, fileName);
    }

    /**
     * Checks that a file lies within the app's persistent files directory.
     *
     * @param file The file to check
     * @return True if the file is located inside the files directory
     */
    private boolean isInFilesDir(File file) {
        try {
            String dir = context.getFilesDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates and returns a temporary file for the download operation.
     *
     * @return A temporary file object.
     * @throws IOException
     */
    private File createTempDownloadFile() throws IOException {
        return File.createTempFile("zenith_", ".db", context.getCacheDir());
    }

    /**
     * Deletes the current timezone database, unless it is the given newly installed file.
     */
    private void deleteCurrentDatabase(File newDb) {
        Log.d(logTag, "Deleting current timezone database");
        SharedPreferences preferences = context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
        String dbName = preferences.getString("tzdbname", "tadtz45.appdb");

        File databaseFile = getFilesDirFile(dbName);

        String message = String.format("Deleting file '%s'", databaseFile.getAbsoluteFile());
        Log.d(logTag, message);
        if (isInFilesDir(databaseFile) && databaseFile.exists() && !databaseFile.equals(newDb)) {
            if (databaseFile.delete()) {
                Log.d(logTag, "File successfully deleted");
            }
        }

        Log.d(logTag, "Removing current timezone database preferences");
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("tzdbname");
        editor.remove("tzdbversion");
        editor.apply();
    }

    /**
     * Moves the candidate file into the application's files directory, deletes the current
     * database and updates the database preferences.
     *
     * @param candidateFile The newly downloaded candidate file
     * @return The new database file, located in the files directory
     * @throws IOException Throws an exception if operation failed.
     */
    private File installCandidate(File candidateFile) throws IOException {
        Log.d(logTag, "Installing database candidate");

        Log.d(logTag, String.format("Candidate database file is named '%s'", candidateFile.getAbsolutePath()));

        // Move into the files directory as the new database
        File newDb = getFilesDirFile(databaseInfo.getDatabaseId());
        if (!isInFilesDir(newDb)) {
            throw new IOException(String.format("Invalid database file name '%s'", databaseInfo.getDatabaseId()));
        }
        Log.d(logTag, String.format("New database file will be named '%s'", newDb.getAbsolutePath()));
        if (newDb.exists()) {
            Log.w(logTag, String.format("A file with name '%s' already exists - deleting.", newDb.getAbsolutePath()));
            newDb.delete();
            Log.w(logTag, "Duplicate file deleted");
        }

        if (candidateFile.renameTo(newDb)) {
            // The current database goes only once the new one is in place.
            deleteCurrentDatabase(newDb);

            // Update preferences.
            Log.d(logTag, "Saving new database preferences");
            SharedPreferences.Editor editor = context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE).edit();
            String databaseId = databaseInfo.getDatabaseId();
            int databaseVersion = databaseInfo.getVersion();

            Log.d(logTag, String.format("New database filename: '%s'", databaseId));
            Log.d(logTag, String.format("New database version: '%d'", databaseVersion));

            editor.putString("tzdbname", databaseId);
            editor.putInt("tzdbversion", databaseVersion);
            editor.apply();
        } else {
            throw new IOException(String.format("Error renaming database candidate to '%s'", newDb.getName()));
        }
        return newDb;
    }

    /**
     * Executes an HTTP GET to download the database file.
     *
     * @return The database file, or null if the task was cancelled.
     * @throws IOException
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private File downloadToTempFile() throws IOException {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            // Make the connection
            URL url = databaseInfo.getUrl();
            Log.d(logTag, "Connecting to " + url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // HTTP Response?
            int response = connection.getResponseCode();

            // Check response
            if (response != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("Server returned HTTP code %d, '%s'", response, connection.getResponseMessage()));
            } else {
                // Prepare to receive data
                File dbFile = createTempDownloadFile();
                Log.d(logTag, "Downloading to file " + dbFile.getAbsolutePath());

                input = connection.getInputStream();
                output = new FileOutputStream(dbFile);

                // Debugging
                int contentLength = connection.getContentLength();
                Log.d(logTag, "Content file length: " + contentLength);

                // Get the data
                byte[] buffer = new byte[4096];

                long totalBytes = 0;
                int bytesRead = 0;

                while (true) {
                    bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        Log.d(logTag, String.format("Read %d bytes", totalBytes));
                        break;
                    }

                    // Update totals

                    totalBytes += bytesRead;
                    if (contentLength > 0) {
                        publishProgress((int) (totalBytes * 100 / contentLength));
                    }

                    // Write the data
                    output.write(buffer, 0, bytesRead);

                    // Can we keep going?
                    if (isCancelled()) {
                        // Try to delete the temp file
                        if (dbFile.exists()) {
                            dbFile.delete();
                        }
                        return null;
                    }
                }

                // All good! Return the temp file.
                return dbFile;
            }
        } finally {
            // Close resources

            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Updates the facade database.
     *
     * @param dbFile the file object
     * @throws IOException
     */
    private void updateFacade(File dbFile) throws IOException {

        Log.d(logTag, "Updating database facade");
        try (InputStream in = new FileInputStream(dbFile)) {
            PlaceDatabase.getInstance().updateOrForce(in, true);
        } catch (DataFormatException dfe) {
            throw new IOException("Error updating database facade", dfe);
        }
    }


    /**
     * Validates the database candidate
     *
     * @param dbFile The candidate file object.
     * @throws IOException Throws an exception if something does not check out.
     */
    private void validateCandidate(File dbFile) throws IOException {

        Log.d(logTag, String.format("Validating database candidate file '%s'", dbFile.getAbsolutePath()));

        try (InputStream in = new FileInputStream(dbFile)) {
            // Require at least one record in the file.

            ZoneInfoFile zoneInfoFile = new ZoneInfoFile(in);
            boolean validFile = zoneInfoFile.getHeader().getRecordCount() >= 1;

            if (!validFile) {
                throw new IOException("File content is not a Zenith database");
            }
        } catch (DataFormatException dfe) {
            throw new IOException("Error validating database file", dfe);
        }
    }

    /**
     * Download on background thread.
     */
    @Override
    protected File doInBackground(Void... params) {
        PowerManager.WakeLock wakeLock = null;
        File dbFile = null;

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            dbFile = downloadToTempFile();

        } catch (Exception e) {
            Log.e(logTag, "Download failed", e);
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
        return dbFile;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Not doing anything here just now.
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onCancelled(File newFile) {
    }

    /**
     * Installs a candidate database, given the local cached file. If there are any
     * problems here, an exception will be thrown. This method also validates the file.
     *
     * @param dbFile The file data.
     */
    @Override
    protected void onPostExecute(File dbFile) {

        try {

            if (dbFile == null || !dbFile.exists()) {
                throw new IOException("Temporary download file does not exist");
            }

            // Files before
            TestEventSeeder.logFilesDirectory(context);
            TestEventSeeder.logCacheDirectory(context);

            // Check candidate
            validateCandidate(dbFile);

            // Copy into files directory
            File toInstall = copyIntoFilesDir(dbFile);

            // Install, deleting the current database
            File newDb = installCandidate(toInstall);

            // Update facade
            updateFacade(newDb);

            // Files after
            TestEventSeeder.logFilesDirectory(context);
            TestEventSeeder.logCacheDirectory(context);

            if (listener != null) {
                listener.onComplete();
            }

        } catch (IOException ioe) {
            Log.e(logTag, "Download task unsuccessful", ioe);
        } finally {
            if (dbFile != null && dbFile.exists()) {
                Log.d(logTag, String.format("Removing temporary file '%s'", dbFile.getAbsolutePath()));
                dbFile.delete();
            }
        }
    }

    /**
     * Validates and installs a file downloaded elsewhere (the forced download), as onPostExecute does.
     *
     * @param dbFile The downloaded file; it is removed afterwards.
     */
    public void install(File dbFile) {
        onPostExecute(dbFile);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.currentTimeMillis();
    }

}
