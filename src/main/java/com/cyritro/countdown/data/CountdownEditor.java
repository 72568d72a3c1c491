/*
 * Drives the countdown edit form. createNew or load must run first to set the countdown; every
 * other method reads it. The chosen date and time live in the year, month, day, hour and minute
 * fields, which change only through setDate and setTime, and both of those also refresh the form
 * text. save converts the chosen wall-clock time in the countdown's city to UTC seconds, copies
 * the checkbox and text states into the Countdown and writes it through the ContentResolver. It
 * then schedules the notification and records the last used theme, which createNew reads as its
 * default.
 */
package com.cyritro.countdown.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import app.timeformat.TimeFormat;
import app.timeutil.TimeFields;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.ImageOrientation;
import com.cyritro.countdown.util.TimeFormatter;
import com.cyritro.countdown.viewholders.EditEventViewHolder;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CountdownEditor {

    private final Context context;
    private final EditEventViewHolder views;
    private Countdown countdown;
    private int hour;
    private int minute;
    private int year;
    /**
     * Holds a Calendar.MONTH value from applyCalendar, which is zero-based.
     */
    private int month;
    private int day;

    public CountdownEditor(Context context, EditEventViewHolder views) {
        this.context = context;
        this.views = views;
    }

    private void applyCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        setDate(year, month, day);
        setTime(hour, minute);
    }

    /**
     * Uses the theme's fixed date when it has one, otherwise a date one week from now.
     */
    private void applyEventDate(Theme theme) {
        Calendar targetDate = theme.getTargetDate();
        if (targetDate == null)
            targetDate = defaultCalendar();

        applyCalendar(targetDate);
    }

    /**
     * Calendar.getInstance keeps the current time of day, and only the date fields are replaced.
     * The pattern gives an abbreviated weekday, the day number, the full month name and a
     * four-digit year in the device locale.
     */
    private String formatDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE, d MMMM yyyy", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    private Calendar defaultCalendar() {
        long timeNextWeek = TimeFields.timeFromNow(DateUtils.WEEK_IN_MILLIS);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeNextWeek);
        return calendar;
    }

    /**
     * A Countdown from the no-argument constructor keeps id 0, while load sets the row id, so 0
     * means the countdown is not stored yet.
     */
    private boolean isNewCountdown() {
        return countdown.getId() == 0L;
    }

    /**
     * An empty alias leaves the input as it is rather than clearing it.
     */
    private void showLocation() {
        String alias = countdown.getLocationAliasTrimmed();
        if (alias != null && !"".equals(alias)) {
            views.aliasInput.setText(alias);
        }
    }

    private void showToggles() {
        views.stopOnCompleteCheckBox.setChecked(countdown.isStopOnComplete());
        views.showSecondsCheckBox.setChecked(countdown.isDisplaySeconds());
        views.showWeeksCheckBox.setChecked(countdown.isDisplayWeeks());
        views.isTickCheckBox.setChecked(countdown.isClockTickEnabled());
        views.isNotifyCheckBox.setChecked(countdown.isNotifyBeforeComplete());
    }

    /**
     * Skips countdowns with no city; createNew sets -1. Otherwise it splits the stored UTC millis
     * into date and time fields at the city's GMT offset, the reverse of the conversion in save.
     */
    private void showTargetTime() {
        int cityId = countdown.getCityId();
        if (cityId <= 0)
            return;

        long targetMillis = countdown.getTargetMillis();
        String tzString = TimeFormatter.formatGmtOffset(cityId);

        int year = TimeFields.getYear(targetMillis, tzString);
        int month = TimeFields.getMonth(targetMillis, tzString);
        int day = TimeFields.getDayOfMonth(targetMillis, tzString);
        int hour = TimeFields.getHourOfDay(targetMillis, tzString);
        int minute = TimeFields.getMinuteOfHour(targetMillis, tzString);

        setDate(year, month, day);
        setTime(hour, minute);
    }

    private void applyEventCalendar() {
        Theme theme = countdown.getEventType();
        Calendar targetDate = theme.getTargetDate();
        if (targetDate == null)
            targetDate = defaultCalendar();

        applyCalendar(targetDate);
    }

    /**
     * Fills every part of the form from a loaded countdown, including the city, the alias and the
     * stored target time.
     */
    private void bindFullView() {
        showEventType();
        showImage();
        showTitle();
        showToggles();
        showCityName();
        showLocation();
        showTargetTime();

        // Only show delete button on existing timers
        views.deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * A new countdown has no city, so the city, the alias and the target are not shown. The date
     * comes from the theme or the one-week default, and delete is hidden because there is no
     * stored row.
     */
    private void bindEmptyView() {
        showEventType();
        showDefaultImage();
        showTitle();
        showToggles();
        applyEventCalendar();
        views.deleteButton.setVisibility(View.GONE);
    }

    private void showCityName() {
        int cityId = countdown.getCityId();
        if (cityId <= 0)
            return;

        String cityName = CountdownHelper.getCityName(cityId);
        views.locationText.setText(cityName);
    }

    private void showImage() {
        Theme theme = countdown.getEventType();

        String customImageUri = countdown.getCustomImageUri();

        // The custom image is shown only when the theme's priority is 131 and a URI is stored;
        // every other case uses the theme's widget image.
        if (theme.getPriority() == 131 && customImageUri != null) {
            views.themeImage.setImageURI(Uri.parse(customImageUri));
        } else {
            views.themeImage.setImageResource(theme.getWidgetImageResId());
        }
    }

    private void showDefaultImage() {
        Theme theme = countdown.getEventType();
        views.themeImage.setImageResource(theme.getWidgetImageResId());
    }

    private void showEventType() {
        Theme theme = countdown.getEventType();
        views.themeName.setText(context.getString(theme.getNameResId()));
    }

    private void showTitle() {
        views.titleInput.setText(countdown.getTitle());
    }

    /**
     * Keeps a custom image only for theme id 131 with a non-null URI, and clears the stored URI
     * otherwise. Only a new countdown has its date reset to the new theme's date; an existing one
     * keeps the date already chosen.
     */
    public void changeEventType(int themeId, String customImageUri) {
        ThemeManager themeManager = ThemeManager.getInstance();
        Theme themeToSave = themeManager.getTheme(themeId);
        countdown.setThemeId(themeId);
        views.themeName.setText(themeToSave.getNameResId());

        if (themeId == 131 && customImageUri != null) {
            ImageOrientation.fixImageOrientation(context, Uri.parse(customImageUri));
            views.themeImage.setImageURI(Uri.parse(customImageUri));
            countdown.setCustomImageUri(customImageUri);
        } else {
            views.themeImage.setImageResource(themeToSave.getWidgetImageResId());
            countdown.setCustomImageUri(null);
        }

        if (isNewCountdown())
            applyEventDate(themeToSave);
    }

    /**
     * Together with uncheckShowSeconds, this keeps the seconds and weeks boxes from both being
     * checked. For example, checking seconds while weeks is checked clears weeks.
     */
    public void uncheckShowWeeks(boolean isSecondsChecked) {
        if (isSecondsChecked && views.showWeeksCheckBox.isChecked())
            views.showWeeksCheckBox.setChecked(false);
    }

    public void uncheckShowSeconds(boolean isWeeksChecked) {
        if (isWeeksChecked && views.showSecondsCheckBox.isChecked())
            views.showSecondsCheckBox.setChecked(false);
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        // The text follows the user's 24-hour clock preference, while the fields keep the 24-hour
        // values.
        String formattedTime = TimeFormat.formatTime(hour, minute, PreferencesHelper.isUse24HourClock(context));
        views.timeInput.setText(formattedTime);
    }

    /**
     * Returns false when the query yields no cursor or no row has the id, e.g. the countdown was
     * deleted meanwhile.
     */
    public boolean load(long id) {
        boolean isLoaded = false;

        Uri uri = CountdownContract.EventContract.withId(id);
        ContentResolver resolver = context.getContentResolver();
        // A null projection returns every column, which the Countdown cursor constructor needs.
        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                countdown = new Countdown(cursor);
                isLoaded = true;
            }
            cursor.close();
        }

        if (isLoaded) {
            bindFullView();
        }

        return isLoaded;
    }

    /**
     * Converts the chosen wall-clock time of the countdown's city into the UTC epoch it stores
     * before writing. createdAt is set when a new countdown is first saved; edits keep it.
     */
    public long save() {
        // Builds the timestamp from the fields set by setDate and setTime. toUtcEpoch then
        // interprets it in the countdown's city.
        long timestamp = CountdownHelper.getTimestamp(getYear(), getMonth(), getDay(), getHour(), getMinute(), null);
        long targetTime = TimeFormatter.toUtcEpoch(timestamp, countdown.getCityId());

        countdown.setTargetTime(targetTime);
        countdown.setTitle(views.titleInput.getText().toString());
        countdown.setDisplaySeconds(views.showSecondsCheckBox.isChecked());
        countdown.setDisplayWeeks(views.showWeeksCheckBox.isChecked());
        // The editor always clears delete-on-complete and notify-on-complete. The alarm flag and
        // notify-before flag both follow the single notify checkbox.
        countdown.setDeleteOnComplete(false);
        countdown.setAlarmOnComplete(views.isNotifyCheckBox.isChecked());
        countdown.setClockTickEnabled(views.isTickCheckBox.isChecked());
        countdown.setNotifyBeforeComplete(views.isNotifyCheckBox.isChecked());
        countdown.setNotifyOnComplete(false);
        countdown.setStopOnComplete(views.stopOnCompleteCheckBox.isChecked());
        countdown.setLocationAlias(views.aliasInput.getText().toString());
        // Set only on the first save and in milliseconds, while targetTime is held in seconds.
        if (isNewCountdown())
            countdown.setCreatedAt(TimeFields.currentTimeMillis());

        countdown.setWidgetId(countdown.getWidgetId());

        //Convert to content values
        ContentValues cv = countdown.toContentValues();

        long timerId = countdown.getId();

        ContentResolver resolver = context.getContentResolver();
        if (isNewCountdown()) {
            Uri uri = resolver.insert(CountdownContract.EventContract.contentUri, cv);
            // Returns -1 when the provider rejects the insert; otherwise it returns the row id.
            if (uri == null) {
                Log.e("TADAPP_COUNTDOWN", "Error creating event");
                return -1;
            }

            // The new row id is taken from the returned URI so that the alarm can be scheduled for
            // it.
            timerId = ContentUris.parseId(uri);
        } else {
            String idString = Long.toString(countdown.getId());
            String selection = BaseColumns._ID + "=?";
            String[] selectionArgs = new String[]{idString};
            // Cancelled while the stored row still holds its alarm flag; set again below if kept.
            CountdownHelper.cancelAlarm(context, timerId);
            resolver.update(CountdownContract.EventContract.contentUri, cv, selection, selectionArgs);
        }

        // The alarm follows the notify box, as the boot receiver's rescheduling does.
        if (countdown.isNotifyBeforeComplete()) {
            // targetTime is passed in UTC seconds, the same value that was just stored.
            CountdownHelper.scheduleNotification(context, timerId, targetTime);
        }

        // createNew reads this value as the theme for the next new countdown.
        PreferencesHelper.setLastUsedTheme(context, countdown.getThemeId());

        return timerId;
    }

    /**
     * An unsaved countdown has no row, so it returns false without deleting anything.
     */
    public boolean deleteCountdown() {
        if (isNewCountdown())
            return false;

        long countdownId = countdown.getId();
        CountdownHelper.deleteEvent(context, countdownId);
        return true;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * Reads the displayed text, which showCityName fills only for a positive city id.
     */
    public boolean hasCityName() {
        String cityName = views.locationText.getText().toString();
        return !cityName.isEmpty();
    }

    /**
     * Theme id 0 counts as no theme chosen.
     */
    public boolean hasThemeSelected() {
        return countdown.getThemeId() != 0;
    }

    public boolean hasTitle() {
        String title = views.titleInput.getText().toString();
        return !title.isEmpty();
    }

    @Override
    public String toString() {
        return "Year: " + getYear() + ", Month: " + getMonth() + ", Day: " + getDay() +
                ", Hour: " + getHour() + ", Minute: " + getMinute();
    }

    /**
     * City id -1 makes showTargetTime, showCityName and setCityId's checks treat the countdown as
     * having no city. The theme comes from the last save, with seconds shown and weeks hidden.
     */
    public void createNew() {
        int lastUsedTheme = PreferencesHelper.getLastUsedTheme(context);
        countdown = new Countdown();
        countdown.setCityId(-1);
        countdown.setThemeId(lastUsedTheme);
        countdown.setDisplayWeeks(false);
        countdown.setDisplaySeconds(true);
        countdown.setStopOnComplete(true);

        bindEmptyView();
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        String formattedDate = formatDate(day, month, year);
        views.dateInput.setText(formattedDate);
    }

    /**
     * Ignores non-positive ids, so a city once set cannot be reset to "none" here.
     */
    public void setCityId(int cityId) {
        if (cityId <= 0)
            return;

        countdown.setCityId(cityId);
        showCityName();
    }
}
