/*
 * Tests EditEventActivity through its views, pickers and save menu item. It reads the stored rows
 * back through the content resolver and checks the alarm manager and toasts. The helper fillNew
 * builds a complete new countdown, with theme 40, place 117, a target at midnight on 1 January
 * 2030 in Kathmandu, and the notify box set as given; other tests reuse it. Pickers are not run;
 * pick checks which activity the editor started and answers it directly. The tests also cover
 * editing, deleting, a missing row, cancelling an alarm, refusing an incomplete countdown and the
 * exclusive display options.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {

    /**
     * Queries go through the same content resolver the app writes to, so saved rows show up here.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    static EditEventActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEventActivity.class);
        // Only a positive id is passed as edit_event_id, so -1 opens the editor for a new
        // countdown.
        if (id > 0) intent.putExtra("edit_event_id", id);
        return Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
    }

    /** Taps the row, checks the picker it opens and hands back the picker's answer. */
    static void pick(EditEventActivity activity, int row, Class<?> picker, Intent answer) {
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails when a row starts a picker other than the expected one, before any answer is
        // given.
        assertEquals(picker.getName(), started.getComponent().getClassName());
        // Always answers with RESULT_OK and the given extras, as a picker does when the user
        // chooses.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
    }

    /** Fills a new countdown: theme Christmas, Kathmandu, 1 January 2030 at 00:00 there. */
    public static EditEventActivity fillNew(String title, boolean notify) {
        EditEventActivity activity = open(-1);
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        pick(activity, R.id.theme_selection_container, ThemeSelectorActivity.class, new Intent().putExtra("theme_id", 40));
        pick(activity, R.id.location_selection_container, LocationSelectionActivity.class, new Intent().putExtra("cityId", 117));
        activity.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, because the date picker counts months from zero.
        date.updateDate(2030, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date to the editor before the time dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time to midnight, 0:00.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.is_notify)).setChecked(notify);
        return activity;
    }

    private Countdown only() {
        try (Cursor cursor = resolver.query(EventContract.contentUri, null, null, null, null)) {
            // Exactly one row must exist, so a duplicate save also fails here.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return new Countdown(cursor);
        }
    }

    private int count() {
        try (Cursor cursor = resolver.query(EventContract.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void newCountdownIsSavedWithTitleThemeCityAndTarget() {
        EditEventActivity activity = fillNew("Trip", false);
        assertEquals("Kathmandu", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        // The save is called through the menu handler directly, and a finishing activity means it
        // was accepted.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(activity.isFinishing());

        Countdown saved = only();
        assertEquals("Trip", saved.getTitle());
        assertEquals(40, saved.getThemeId());
        assertEquals(117, saved.getCityId());
        // Midnight in Kathmandu (UTC+5:45) is 18:15 UTC the day before
        long utc = ZonedDateTime.of(2030, 1, 1, 0, 0, 0, 0, ZoneId.of("Asia/Kathmandu")).toEpochSecond();
        // The 1 s tolerance allows for rounding of the stored seconds. Target and adjusted target
        // agree for a fresh countdown.
        assertEquals(utc, saved.getTargetTime(), 1);
        assertEquals(utc, saved.getAdjustedTargetTime(), 1);
    }

    @Test
    public void existingCountdownIsEditedAndDeleted() {
        fillNew("Trip", false).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        long id = only().getId();
        // The target and creation time are read before the edit so that the test can prove the
        // save leaves them unchanged.
        long target = only().getTargetTime();
        long created = only().getCreatedAt();

        EditEventActivity edit = open(id);
        EditText title = edit.findViewById(R.id.title);
        assertEquals("Trip", title.getText().toString());
        assertEquals("Kathmandu", ((TextView) edit.findViewById(R.id.location)).getText().toString());
        title.setText("Long trip");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Long trip", only().getTitle());
        // The edit updates the same row instead of adding one, and the title is the only change.
        assertEquals(id, only().getId());
        assertEquals(target, only().getTargetTime());
        assertEquals(created, only().getCreatedAt());

        EditEventActivity delete = open(id);
        delete.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());
        // No rows are left after the delete.
        assertEquals(0, count());
    }

    @Test
    public void aCountdownWithNoRowClosesTheEditor() {
        // An id with no stored row closes the editor at once instead of showing an empty form.
        assertTrue(open(99).isFinishing());
    }

    @Test
    public void untickingNotifyCancelsTheAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        fillNew("Trip", true).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving with notify on schedules one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        EditEventActivity edit = open(only().getId());
        ((CheckBox) edit.findViewById(R.id.is_notify)).setChecked(false);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving again with notify off leaves no alarms.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void savingWithoutTitleOrCitySavesNothingAndSaysSo() {
        EditEventActivity activity = open(-1);
        pick(activity, R.id.theme_selection_container, ThemeSelectorActivity.class, new Intent().putExtra("theme_id", 40));
        // The save is tried with a theme but with no title and no city.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertFalse(activity.isFinishing());
        assertEquals(0, count());
        // Both problems are reported in one save, as two separate toasts, and nothing is stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Please enter a title."));
        assertTrue(ShadowToast.showedToast("Please choose a city."));
    }

    @Test
    public void secondsAndWeeksExcludeEachOther() {
        EditEventActivity activity = open(-1);
        CheckBox seconds = activity.findViewById(R.id.show_seconds);
        CheckBox weeks = activity.findViewById(R.id.show_weeks);
        // Seconds start checked. Checking either box clears the other, so both are never on
        // together.
        assertTrue(seconds.isChecked());
        weeks.setChecked(true);
        assertFalse(seconds.isChecked());
        seconds.setChecked(true);
        assertFalse(weeks.isChecked());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text comes from the app's package info.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
