/*
 * Serves countdown events and widget rows from a SQLite database through content URIs. A static
 * matcher maps each URI to a code: 100/101 are the event list and one event, 102/103 are widget
 * views over the events table, and 500/501 are the widget_list table. Each data method switches on
 * that code to pick the table and where clause. Writes handled here call notifyChange on the URI
 * they were given, and query registers that same URI on its cursor, so open cursors hear of
 * changes. onCreate must have built the helper before any data method runs.
 */
package com.cyritro.countdown.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.data.CountdownDatabaseHelper;

public class CountdownProvider extends ContentProvider {
    /**
     * Created in onCreate and null until then, so the data methods depend on onCreate having run
     * first.
     */
    private CountdownDatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * The '#' segments match only numeric last segments, which ContentUris.parseId reads back
     * later. Any other path gives NO_MATCH (-1), which falls into the default branches.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher match = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.cyritro.countdown.app";

        match.addURI(authority, "event", 100);
        match.addURI(authority, "event/#", 101);


        match.addURI(authority, "widget", 102);
        match.addURI(authority, "widget/#", 103);


        match.addURI(authority, "widget_new", 500);
        match.addURI(authority, "widget_new/#", 501);


        return match;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsInsert = 0;
        // Both handled codes insert inside one transaction, so the batch commits once. A row whose
        // insert returns -1 is skipped and not counted, while the others still commit. For
        // example, 3 values with one rejected row return 2.
        switch (match) {
            case 100:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        if (db.insert("countdowns", null, value) != -1) {
                            rowsInsert++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case 500:

                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        if (db.insert("widget_list", null, value) != -1) {
                            rowsInsert++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            // Other URIs go to the base class, which inserts each value through insert(), and
            // return before the notify below.
            default:
                return super.bulkInsert(uri, values);
        }
        // One notification covers the whole batch and is sent even when no row was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsInsert;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Giving delete a "1" where clause makes it report how many rows went, so a full wipe
        // still passes the rows != 0 check below.
        if (selection == null) {
            selection = "1"; // matches every row
        }
        // Deletes target the events table unless a widget code switches it.
        String table = "countdowns";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Codes 100 and 500 keep the caller's selection, while 101 and 501 replace it with the id
        // from the URI. Codes 102, 103 and unmatched URIs throw.
        switch (uriMatcher.match(uri)) {
            case 101:
                // The id from the URI replaces any caller selection and its arguments, so only
                // that row is removed.
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                break;
            case 500:
                table = "widget_list";
                break;
            case 501:
                // For 501 the widget id is the one the URI names (widget_new/#).
                selection = "widget_id = ?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                table = "widget_list";
                break;
            case 100:
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        int rows = db.delete(table, selection, selectionArgs);
        // Observers hear only when something was removed, so a delete that matches nothing sends
        // no notification.
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // List URIs get a dir type and '/#' URIs get an item type. Codes 102 and 103 report types
        // even though insert, delete and update refuse them.
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/com.cyritro.countdown.app/event";
            case 101:
                return "vnd.android.cursor.item/com.cyritro.countdown.app/event";
            case 102:
                return "vnd.android.cursor.dir/com.cyritro.countdown.app/widget";
            case 103:
                return "vnd.android.cursor.item/com.cyritro.countdown.app/widget";

            case 500:
                return "vnd.android.cursor.dir/com.cyritro.countdown.app/widget_new";
            case 501:
                return "vnd.android.cursor.item/com.cyritro.countdown.app/widget_new";

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("Debug","WIDGET URI "+uri.toString());

        final int match = uriMatcher.match(uri);
        Uri returnUri;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case 100:
                long _id = db.insert("countdowns", null, values);
                // insert returns -1 on failure, and the check also rejects 0, so a non-positive id
                // raises SQLException instead of returning a URI.
                if (_id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                // The result points at the new row through the events contract; the widget case
                // below uses the widget contract instead.
                returnUri = CountdownContract.EventContract.withId(_id);
                break;
            case 500:

                long _wid = db.insert("widget_list", null, values);
                if (_wid <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                returnUri = CountdownContract.WidgetContract.withId(_wid);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notifies the URI that was inserted into, not the item URI being returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; returning true reports that the provider loaded.
        dbHelper = new CountdownDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database;
        Cursor cursor;
        // Codes 100-103 read the events table, while 500 and 501 name widget_list directly.
        String table = "countdowns";
        switch (uriMatcher.match(uri)) {
            case 100:
                database = dbHelper.getReadableDatabase();
                cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 101:
                // The id parsed from the URI replaces the caller's selection, and the caller's
                // arguments are dropped (null is passed below), so only that row comes back.
                selection = "_id = '" + ContentUris.parseId(uri) + "'";

                database = dbHelper.getReadableDatabase();
                cursor = database.query(table, projection, selection, null, null, null, sortOrder);

                break;
            case 102:
                database = dbHelper.getReadableDatabase();
                // A widget list view over the events table. The caller's selection and arguments
                // are ignored, and only events whose widget_id is non-zero are returned.
                cursor = database.query(table, projection, "widget_id != 0", null, null, null, sortOrder);

                break;
            case 103:
                database = dbHelper.getReadableDatabase();
                // Returns the events linked to the widget id in the URI; for example,
                // .../widget/12 selects widget_id = 12.
                cursor = database.query(table, projection, "widget_id = " + ContentUris.parseId(uri), null, null, null, sortOrder);

                break;
            case 500:
                database = dbHelper.getReadableDatabase();
                cursor = database.query("widget_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 501:
                database = dbHelper.getReadableDatabase();
                // For 501 the selection argument is taken as the widget id value.
                cursor = database.query("widget_list", projection, "widget_id = '" + selection + "'",
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to the queried URI, so notifyChange calls on that URI from the write
        // methods prompt its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            // Only the event list URI can be updated, using the caller's selection. Every other
            // code, including single-row URIs, throws.
            case 100:
                rows = db.update("countdowns", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
