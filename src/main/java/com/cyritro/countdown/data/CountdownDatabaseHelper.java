/*
 * Creates and upgrades the SQLite database that holds the countdowns table and the widget_list
 * table. onCreate writes the current schema in one step. onUpgrade runs a falling-through switch
 * of migrations chosen by the old version, then always runs addMissingColumns. The package-private
 * COL_ constants name the columns that Countdown and WidgetCountdown read and write. The Context
 * is kept so that the image migration can copy files into the app's files directory.
 */
package com.cyritro.countdown.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyritro.countdown.util.TimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CountdownDatabaseHelper extends SQLiteOpenHelper {

    static final String COL_ALARM_ON_COMPLETE = "alarm_on_complete";
    static final String COL_CITY_ID = "city_id";
    static final String COL_CLOCK_TICK_ENABLED = "clock_tick_enabled";
    static final String COL_COUNTDOWN_ID = "countdown_id";
    static final String COL_COUNTDOWN_TARGET = "countdown_target";
    static final String COL_CREATED_AT = "created_at";
    static final String COL_CUSTOM_IMAGE_URI = "custom_image_uri";
    static final String COL_DELETE_ON_COMPLETE = "delete_on_complete";
    static final String COL_DISPLAY_SECONDS = "display_seconds";
    static final String COL_DISPLAY_WEEKS = "display_weeks";
    static final String COL_LOCATION_ALIAS = "location_alias";
    static final String COL_NOTIFY_BEFORE_COMPLETE = "notify_before_complete";
    static final String COL_NOTIFY_ON_COMPLETE = "notify_on_complete";
    static final String COL_POSITION = "position";
    static final String COL_STOP_ON_COMPLETE = "stop_on_complete";
    static final String COL_THEME_ID = "theme_id";
    static final String COL_TITLE = "title";
    static final String COL_WIDGET_ID = "widget_id";
    /**
     * onUpgrade has cases for old versions 1 to 8. Raising this value without a matching case lets
     * the switch reach default, which does nothing, leaving only addMissingColumns to run.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "countdowns.db";
    private static final String TABLE_COUNTDOWNS = "countdowns";
    private static final String TABLE_WIDGET_LIST = "widget_list";
    private final Context context;

    public CountdownDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * A query with LIMIT 0 returns the column names without reading rows. Any failure, such as a
     * missing table, is reported as "column absent".
     */
    private boolean hasColumn(SQLiteDatabase db, String columnTable, String columnName) {
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + columnTable + " LIMIT 0";
            cursor = db.rawQuery(query, null);
            // Return true if the column is found
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs after every upgrade path. It checks only position and stop_on_complete and adds
     * whichever is absent, so a schema missing either still ends up with both.
     */
    private void addMissingColumns(SQLiteDatabase db) {
        if (!hasColumn(db, TABLE_COUNTDOWNS, CountdownDatabaseHelper.COL_POSITION)) {
            addPosition(db);
        }
        if (!hasColumn(db, TABLE_COUNTDOWNS, CountdownDatabaseHelper.COL_STOP_ON_COMPLETE)) {
            addStopOnComplete(db);
        }
    }

    /**
     * Moves custom images whose URI contains "cache" in any letter case into the app's files
     * directory under a random UUID name, then points the row at the new file URI. Rows with a
     * null URI or one without "cache" are left alone.
     */
    private void migrateCustomImages(SQLiteDatabase db) {
        Cursor customImageCursor = null;
        try {
            String customImageQuery = "SELECT custom_image_uri,"
                    + BaseColumns._ID
                    + " FROM "
                    + TABLE_COUNTDOWNS;

            customImageCursor = db.rawQuery(customImageQuery, null);

            if (customImageCursor.moveToFirst()) {
                int columnIndexImageUri = customImageCursor.getColumnIndex(CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI);
                int columnIndexId = customImageCursor.getColumnIndex(BaseColumns._ID);
                String customImageUriString;
                // Inside a do-while, continue jumps to the moveToNext condition, so a row whose
                // copy failed is skipped and the loop still advances.
                do {
                    long id = customImageCursor.getLong(columnIndexId);
                    customImageUriString = customImageCursor.getString(columnIndexImageUri);

                    if (customImageUriString != null && customImageUriString.toLowerCase().contains("cache".toLowerCase())) {
                        Uri customUri = Uri.parse(customImageUriString);

                        String name = UUID.randomUUID().toString();
                        File localFile = new File(context.getFilesDir(), name);
                        Uri newLocalUri = Uri.fromFile(localFile);
                        File oldFile = new File(customUri.getPath());

                        try {
                            copyFile(oldFile, new File(newLocalUri.getPath()));
                        } catch (IOException e) {
                            // A cached file that is gone leaves its row as it is; the rows after
                            // it still move.
                            e.printStackTrace();
                            continue;
                        }

                        String update = "UPDATE " + TABLE_COUNTDOWNS
                                + " SET " + CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI
                                + " = '" + newLocalUri.toString() + "'"
                                + " WHERE " + BaseColumns._ID
                                + " = " + id;

                        db.execSQL(update);
                    }
                } while (customImageCursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (customImageCursor != null) {
                customImageCursor.close();
            }
        }

    }

    /**
     * Treats each stored target as a wall-clock time in its city and rewrites it as UTC epoch
     * seconds. Applying it to a row that already holds UTC would shift that row again, so it must
     * run only once per database. The switch guarantees this by reaching it only from versions 3
     * and below.
     */
    private void migrateTargetTimes(SQLiteDatabase db) {
        try {
            String selectQuery = "SELECT " + COL_COUNTDOWN_TARGET
                    + "," + COL_CITY_ID
                    + "," + BaseColumns._ID
                    + " FROM " + TABLE_COUNTDOWNS;

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                int columnIndexId = cursor.getColumnIndex(BaseColumns._ID);
                int columnIndexTarget = cursor.getColumnIndex(CountdownDatabaseHelper.COL_COUNTDOWN_TARGET);
                int columnIndexCityId = cursor.getColumnIndex(CountdownDatabaseHelper.COL_CITY_ID);

                do {
                    long id = cursor.getLong(columnIndexId);
                    long countdownTarget = cursor.getLong(columnIndexTarget);
                    int cityId = cursor.getInt(columnIndexCityId);

                    long utc = TimeFormatter.toUtcEpoch(countdownTarget, cityId);

                    String update = "UPDATE " + TABLE_COUNTDOWNS
                            + " SET " + COL_COUNTDOWN_TARGET
                            + " = " + utc
                            + " WHERE " + BaseColumns._ID
                            + " = " + id;

                    db.execSQL(update);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates widget_list and fills it with one row per countdown, pairing the countdown's
     * widget_id with its _id. There is no filter, so countdowns with widget_id 0 get a row too.
     */
    private void createWidgetList(SQLiteDatabase db) {
        String createWidgetList = "CREATE TABLE " + TABLE_WIDGET_LIST
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_WIDGET_ID + " INTEGER NOT NULL, "
                + COL_COUNTDOWN_ID + " INTEGER NOT NULL );";
        db.execSQL(createWidgetList);

        // Copy the existing widget assignments of the countdowns into the new table
        String insertRows = "INSERT INTO " + TABLE_WIDGET_LIST
                + " ( " + COL_WIDGET_ID
                + "," + COL_COUNTDOWN_ID + ") "
                + String.format("SELECT %s,%s FROM  %s ", COL_WIDGET_ID, CountdownContract.EventContract._ID, TABLE_COUNTDOWNS);

        db.execSQL(insertRows);
    }

    private void addLocationAlias(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_LOCATION_ALIAS
                + " TEXT NULL";
        db.execSQL(alter);
    }

    /**
     * Existing rows receive 0 as their creation time.
     */
    private void addCreatedAt(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_CREATED_AT
                + " INTEGER DEFAULT 0";
        db.execSQL(alter);
    }

    private void addCustomImageUri(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI
                + " TEXT NULL";
        db.execSQL(alter);
    }

    private void addPosition(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_POSITION
                + " INTEGER DEFAULT 0";
        db.execSQL(alter);
    }

    /**
     * DEFAULT 1 makes existing rows stop on completion, which matches Countdown's fallback when
     * the column is absent.
     */
    private void addStopOnComplete(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_STOP_ON_COMPLETE
                + " INTEGER DEFAULT 1";
        db.execSQL(alter);
    }

    private void addWidgetId(SQLiteDatabase db) {
        String alter = "ALTER TABLE " + TABLE_COUNTDOWNS
                + " ADD COLUMN " + CountdownDatabaseHelper.COL_WIDGET_ID
                + " INTEGER DEFAULT 0";
        db.execSQL(alter);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets every column that the upgrades add, so onUpgrade never runs for it.
        String createCountdowns = "CREATE TABLE " + TABLE_COUNTDOWNS
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CountdownDatabaseHelper.COL_TITLE + " TEXT NOT NULL, "
                + CountdownDatabaseHelper.COL_COUNTDOWN_TARGET + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_CITY_ID + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_THEME_ID + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_CLOCK_TICK_ENABLED + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_DISPLAY_SECONDS + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_DISPLAY_WEEKS + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_ALARM_ON_COMPLETE + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_NOTIFY_BEFORE_COMPLETE + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_NOTIFY_ON_COMPLETE + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_DELETE_ON_COMPLETE + " INTEGER NOT NULL, "
                + CountdownDatabaseHelper.COL_WIDGET_ID + " INTEGER DEFAULT 0, "
                + CountdownDatabaseHelper.COL_POSITION + " INTEGER DEFAULT 0 "
                + "," + CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI + " TEXT NULL"
                + "," + CountdownDatabaseHelper.COL_STOP_ON_COMPLETE + " INTEGER DEFAULT 1"
                + ", " + CountdownDatabaseHelper.COL_CREATED_AT + " INTEGER DEFAULT 0"
                + ", " + CountdownDatabaseHelper.COL_LOCATION_ALIAS + " TEXT NULL"
                + ");";

        db.execSQL(createCountdowns);

        String widgetList = "CREATE TABLE " + TABLE_WIDGET_LIST
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_WIDGET_ID + " INTEGER NOT NULL, "
                + COL_COUNTDOWN_ID + " INTEGER NOT NULL );";

        db.execSQL(widgetList);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("TADAPP_COUNTDOWN", "onUpgrade oldVersion: " + oldVersion);
        // Cases fall through until a break. For example, old version 3 runs createWidgetList,
        // migrateTargetTimes, addStopOnComplete, addCustomImageUri, addCreatedAt and
        // addLocationAlias, then stops. Old version 6 runs migrateCustomImages, addCreatedAt and
        // addLocationAlias.
        switch (oldVersion) {
            case 1:
                addWidgetId(db);
            case 2:
                addPosition(db);
            case 3:
                createWidgetList(db);
                migrateTargetTimes(db);
            case 4:
                addStopOnComplete(db);
            case 5:
                addCustomImageUri(db);
                addCreatedAt(db);
                addLocationAlias(db);
                // Versions 1 to 5 stop here, so migrateCustomImages runs only when upgrading from
                // version 6.
                break;
            case 6:
                migrateCustomImages(db);
                addCreatedAt(db);
                addLocationAlias(db);
                break;
            case 7:
                addCreatedAt(db);
                addLocationAlias(db);
                break;
            case 8:
                addLocationAlias(db);
                break;
            default:
                break;
        }

        // Add columns that may still be missing after the migrations above
        addMissingColumns(db);
    }

    /**
     * Copies in 1024-byte chunks until read returns zero or less. The destination is created or
     * overwritten, and an IOException from opening, reading or writing goes to the caller.
     */
    public void copyFile(File source, File dest) throws IOException {
        InputStream is = new FileInputStream(source);
        OutputStream os = new FileOutputStream(dest);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        is.close();
        os.close();
    }
}
