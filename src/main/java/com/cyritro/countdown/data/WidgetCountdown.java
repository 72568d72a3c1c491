/*
 * Models one row of widget_list, linking an app widget id to a countdown id. The Cursor
 * constructor reads the row by column name, and toContentValues writes only the two link columns,
 * so the provider assigns _id on insert.
 */
package com.cyritro.countdown.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class WidgetCountdown {

    private long id;
    private int widgetId;
    private long countdownId;

    public WidgetCountdown() {
    }

    public WidgetCountdown(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        widgetId = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_WIDGET_ID));
        // The column is read as an int and widened to the long field.
        countdownId = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_COUNTDOWN_ID));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CountdownDatabaseHelper.COL_WIDGET_ID, widgetId);
        values.put(CountdownDatabaseHelper.COL_COUNTDOWN_ID, countdownId);
        return values;
    }

    public long getCountdownId() {
        return countdownId;
    }

    public long getId() {
        return id;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setCountdownId(long countdownId) {
        this.countdownId = countdownId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public String toString() {
        // The text shows the row id and the countdown id but not the widget id.
        return " ID: " + getId() + " COUNTDOWNID: " + getCountdownId();
    }
}
