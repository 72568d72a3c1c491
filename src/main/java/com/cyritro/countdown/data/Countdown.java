/*
 * Maps one countdown row between the database and Java, and derives values from the stored fields.
 * The Cursor constructor reads every column by name, and toContentValues writes the same columns
 * back. Neither side includes _id, so the content provider assigns the id on insert and an update
 * selects the row separately. targetTime is held as UTC epoch seconds. getTargetMillis, isFinished
 * and buildShareUri all build on that value. getEventType resolves themeId through the
 * ThemeManager singleton, and both the share link and the editor's image choice depend on the
 * theme it returns.
 */
package com.cyritro.countdown.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.timeutil.TimeFields;
import com.cyritro.countdown.util.TimeFormatter;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;

public class Countdown {

    private String title;
    private int cityId;
    private long targetTime;
    private int themeId;
    private boolean clockTickEnabled;
    private boolean alarmOnComplete;
    private boolean displaySeconds;
    private boolean displayWeeks;
    private boolean notifyBeforeComplete;
    private boolean notifyOnComplete;
    private boolean deleteOnComplete;
    private boolean stopOnComplete;
    private int widgetId;
    private int position;
    private String customImageUri;
    private long createdAt;
    /**
     * Stays 0 for a countdown built with the no-argument constructor; the editor treats 0 as "not
     * yet stored".
     */
    private long id;
    private String locationAlias;

    public Countdown() {
    }

    /**
     * Expects the cursor to be positioned on a row. Flag columns are stored as integers and read
     * as true for any value above zero, so 0 gives false and 1 or 2 give true.
     */
    public Countdown(Cursor cursor) {
        // Core fields
        id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        title = cursor.getString(cursor.getColumnIndex(CountdownDatabaseHelper.COL_TITLE));
        targetTime = cursor.getLong(cursor.getColumnIndex(CountdownDatabaseHelper.COL_COUNTDOWN_TARGET));
        cityId = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_CITY_ID));
        themeId = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_THEME_ID));
        clockTickEnabled = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_CLOCK_TICK_ENABLED)) > 0;
        displaySeconds = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_DISPLAY_SECONDS)) > 0;
        displayWeeks = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_DISPLAY_WEEKS)) > 0;
        alarmOnComplete = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_ALARM_ON_COMPLETE)) > 0;
        notifyBeforeComplete = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_NOTIFY_BEFORE_COMPLETE)) > 0;
        notifyOnComplete = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_NOTIFY_ON_COMPLETE)) > 0;
        deleteOnComplete = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_DELETE_ON_COMPLETE)) > 0;
        widgetId = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_WIDGET_ID));
        position = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_POSITION));
        locationAlias = cursor.getString(cursor.getColumnIndex(CountdownDatabaseHelper.COL_LOCATION_ALIAS));

        // Image
        customImageUri = cursor.getString(cursor.getColumnIndex(CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI));

        // Creation time
        createdAt = cursor.getLong(cursor.getColumnIndex(CountdownDatabaseHelper.COL_CREATED_AT));

        // Optional stopOnComplete because it's a newer column. Defaults to true.
        int columnIndex = cursor.getColumnIndex(CountdownDatabaseHelper.COL_STOP_ON_COMPLETE);
        // getColumnIndex returns -1 for a column the cursor lacks, so a cursor from a schema
        // without stop_on_complete falls back to true. That matches the column's DEFAULT 1 in the
        // database.
        if (columnIndex != -1) {
            stopOnComplete = cursor.getInt(cursor.getColumnIndex(CountdownDatabaseHelper.COL_STOP_ON_COMPLETE)) > 0;
        } else {
            stopOnComplete = true;
        }
    }

    public void setDeleteOnComplete(boolean deleteOnComplete) {
        this.deleteOnComplete = deleteOnComplete;
    }

    public void setDisplaySeconds(boolean displaySeconds) {
        this.displaySeconds = displaySeconds;
    }

    public void setDisplayWeeks(boolean displayWeeks) {
        this.displayWeeks = displayWeeks;
    }

    public void setLocationAlias(String locationAlias) {
        this.locationAlias = locationAlias;
    }

    public void setNotifyBeforeComplete(boolean notifyBeforeComplete) {
        this.notifyBeforeComplete = notifyBeforeComplete;
    }

    public void setNotifyOnComplete(boolean notifyOnComplete) {
        this.notifyOnComplete = notifyOnComplete;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStopOnComplete(boolean stopOnComplete) {
        this.stopOnComplete = stopOnComplete;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setClockTickEnabled(boolean clockTickEnabled) {
        this.clockTickEnabled = clockTickEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * Puts the boolean flags as Boolean values, which SQLite stores as 1 or 0 and the Cursor
     * constructor reads back with "> 0". The map leaves out _id, so it can be used for insert as
     * well as update.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CountdownDatabaseHelper.COL_TITLE, title);
        values.put(CountdownDatabaseHelper.COL_COUNTDOWN_TARGET, targetTime);
        values.put(CountdownDatabaseHelper.COL_CITY_ID, cityId);
        values.put(CountdownDatabaseHelper.COL_THEME_ID, themeId);
        values.put(CountdownDatabaseHelper.COL_CLOCK_TICK_ENABLED, clockTickEnabled);
        values.put(CountdownDatabaseHelper.COL_DISPLAY_SECONDS, displaySeconds);
        values.put(CountdownDatabaseHelper.COL_DISPLAY_WEEKS, displayWeeks);
        values.put(CountdownDatabaseHelper.COL_ALARM_ON_COMPLETE, alarmOnComplete);
        values.put(CountdownDatabaseHelper.COL_NOTIFY_BEFORE_COMPLETE, notifyBeforeComplete);
        values.put(CountdownDatabaseHelper.COL_NOTIFY_ON_COMPLETE, notifyOnComplete);
        values.put(CountdownDatabaseHelper.COL_DELETE_ON_COMPLETE, deleteOnComplete);
        values.put(CountdownDatabaseHelper.COL_WIDGET_ID, widgetId);
        values.put(CountdownDatabaseHelper.COL_POSITION, position);
        values.put(CountdownDatabaseHelper.COL_STOP_ON_COMPLETE, stopOnComplete);
        values.put(CountdownDatabaseHelper.COL_CUSTOM_IMAGE_URI, customImageUri);
        values.put(CountdownDatabaseHelper.COL_CREATED_AT, createdAt);
        values.put(CountdownDatabaseHelper.COL_LOCATION_ALIAS, locationAlias);

        return values;
    }

    /**
     * Returns null when the theme is not listed, so callers must handle a missing link. Otherwise
     * it builds an https URI on a fixed host with path countdown/<theme key>. The query holds the
     * ISO target time formatted for the city, the city id as p0 and the title as msg; Uri.Builder
     * percent-encodes each value.
     */
    public Uri buildShareUri() {
        Theme theme = getEventType();

        if (!theme.isListed()) {
            return null;
        }

        // targetTime is in seconds, so it is scaled to milliseconds before formatting in the
        // city's zone.
        String dateTimeString = TimeFormatter.formatIsoTimestamp(getTargetTime() * 1000, getCityId());

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority("www.countdowns.example");
        builder.appendPath("countdown");
        builder.appendPath(theme.getKey());
        builder.appendQueryParameter("iso", dateTimeString);
        builder.appendQueryParameter("p0", String.valueOf(getCityId()));
        builder.appendQueryParameter("msg", getTitle());

        return builder.build();
    }

    public int getCityId() {
        return cityId;
    }

    public long getTargetTime() {
        return targetTime;
    }

    /**
     * Converts stored seconds to milliseconds, for example 1700000000 becomes 1700000000000.
     */
    public long getTargetMillis() {
        return getTargetTime() * 1000;
    }

    /**
     * @return countdown target time as UTC
     */
    public long getAdjustedTargetTime() {
        // The stored target is UTC already: the editor converts the city's local date and time
        // when it saves, and upgrades convert older local targets.
        return getTargetTime();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCustomImageUri() {
        return customImageUri;
    }

    public long getId() {
        return id;
    }

    /**
     * Never returns null: a null alias gives "", and "  Home " gives "Home".
     */
    public String getLocationAliasTrimmed() {
        return locationAlias == null ? "" : locationAlias.trim();
    }

    public Theme getEventType() {
        return ThemeManager.getInstance().getTheme(getThemeId());
    }

    public int getThemeId() {
        return themeId;
    }

    public String getTitle() {
        return title;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Returns false whenever stopOnComplete is off, so such countdowns never count as finished.
     */
    public boolean isFinished() {
        if (!isStopOnComplete()) {
            return false;
        }

        long adjustedTargetTime = getAdjustedTargetTime();
        // Positive once the target time has passed
        long currentTimeSeconds = TimeFields.currentTimeSeconds();
        // The comparison is strictly greater than zero. With target 1000 and now 1000 the
        // difference is 0 and the countdown is not finished; at now 1001 it is 1 and it is.
        return currentTimeSeconds - adjustedTargetTime > 0;
    }

    public boolean isDisplaySeconds() {
        return displaySeconds;
    }

    public boolean isDisplayWeeks() {
        return displayWeeks;
    }

    public boolean isNotifyBeforeComplete() {
        return notifyBeforeComplete;
    }

    public boolean isNotifyOnComplete() {
        return notifyOnComplete;
    }

    public boolean isStopOnComplete() {
        return stopOnComplete;
    }

    @Override
    public String toString() {
        // Yields the title, the theme id and a trailing space, for example "Party 3 ".
        return title+" "+themeId+" ";
    }

    public boolean isClockTickEnabled() {
        return clockTickEnabled;
    }

    public void setAlarmOnComplete(boolean alarmOnComplete) {
        this.alarmOnComplete = alarmOnComplete;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomImageUri(String customImageUri) {
        this.customImageUri = customImageUri;
    }
}
