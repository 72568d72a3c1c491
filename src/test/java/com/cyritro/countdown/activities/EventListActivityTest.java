/*
 * Tests the countdown list screen end to end under Robolectric. Tests seed rows through the
 * content resolver and start the activity with open, which waits until the adapter holds a cursor,
 * because the loader delivers its result through the main looper. They then inspect rows, dialogs,
 * started intents, alarms, location listeners and the ad banner. The @Before method grants fine
 * location to each test, and the @After method resets TestBilling so a purchase does not carry
 * into the next test. press, idle and await drain the main looper after each interaction, so
 * posted work has finished before assertions run.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.TestBilling;
import com.evernote.android.job.JobManager;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.EventCursorAdapter2;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.jobs.StartServiceJob;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.util.CountdownHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    /**
     * The application context is shared by seeding, alarm scheduling and preference reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void locationGranted() {
        // No permission prompt, and no fix until a test turns the location setting on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void unpaid() {
        // Clears the billing state set by the banner test, so later tests start unpaid.
        TestBilling.reset();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton is non-null only once the dialog is shown; idle then runs whatever the click
        // posted.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Inserts countdowns a day ahead, in the given order of positions; returns their ids. */
    private List<Long> seed(int count, boolean alarm) {
        // Positions run from count down to 1, so the last row inserted gets position 1 and, per
        // listShowsTheCountdownsByPosition, is listed first. Targets of 86400 + i s keep each row
        // a day away and distinct.
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Countdown c = new Countdown();
            c.setTitle("Countdown " + i);
            c.setTargetTime(System.currentTimeMillis() / 1000 + 86400 + i);
            c.setCityId(5);
            c.setThemeId(30);
            c.setPosition(count - i);
            c.setCustomImageUri("");
            c.setAlarmOnComplete(alarm);
            c.setDisplaySeconds(true);
            // The last path segment of the returned URI is the new row id.
            String id = app.getContentResolver().insert(EventContract.contentUri, c.toContentValues()).getLastPathSegment();
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the CursorLoader and the geocoder work off it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 300 times, 10 ms apart (about 3 s), idling the looper each time. The final
        // assert turns a timeout into a failure rather than a hang.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the list and waits for its first load. */
    private static EventListActivity open() throws InterruptedException {
        return open(Robolectric.buildActivity(EventListActivity.class));
    }

    private static EventListActivity open(ActivityController<EventListActivity> controller) throws InterruptedException {
        EventListActivity activity = controller.setup().get();
        RecyclerView grid = activity.findViewById(R.id.countdowns_recycler_view);
        // A non-null cursor means the first load has been delivered to the grid.
        await(() -> ((EventCursorAdapter2) grid.getAdapter()).getCursor() != null);
        return activity;
    }

    private static View row(EventListActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.countdowns_recycler_view);
        // findViewByPosition returns null for positions not laid out, so row and title work only
        // for rows on screen.
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private static String title(EventListActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.event_title)).getText().toString();
    }

    private static AlertDialog clickFab(EventListActivity activity) {
        activity.findViewById(R.id.floating_action_button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsTheCountdownsByPosition() throws Exception {
        // Seeding gives Countdown 0 position 3 and Countdown 2 position 1, so ascending position
        // puts Countdown 2 at row 0 and Countdown 0 at row 2.
        seed(3, false);
        EventListActivity activity = open();

        assertEquals("Countdown 2", title(activity, 0));
        assertEquals("Countdown 0", title(activity, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        // The sort item shows once the list has rows; emptyListShowsTheEmptyViewAndHidesSort
        // checks the opposite case.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_sort_order).isVisible());
        // Seeded rows display seconds but not weeks, so the seconds layout shows and the weeks
        // layout stays hidden.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.seconds_layout).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.weeks_layout).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.event_image).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.event_complete).getVisibility());
    }

    @Test
    public void compactViewHidesTheImageAndAFinishedWeeksCountdownShowsComplete() throws Exception {
        // commit writes synchronously, so the compact flag is set before the activity reads it.
        app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).edit().putBoolean("use_compact_view", true).commit();
        Countdown c = new Countdown();
        c.setTitle("Done");
        // One hour in the past, with stop-on-complete set, must give the complete label.
        c.setTargetTime(System.currentTimeMillis() / 1000 - 3600);
        c.setCityId(1440); // Abidjan, UTC all year
        c.setThemeId(30);
        c.setDisplayWeeks(true);
        c.setStopOnComplete(true);
        app.getContentResolver().insert(EventContract.contentUri, c.toContentValues());
        View row = row(open(), 0);

        // Compact view drops the image; the weeks flag shows weeks, and seconds display, left
        // unset, hides the seconds layout.
        assertEquals(View.GONE, row.findViewById(R.id.event_image).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.weeks_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.seconds_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.event_complete).getVisibility());
    }

    @Test
    public void emptyListShowsTheEmptyViewAndHidesSort() throws Exception {
        EventListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_sort_order).isVisible());
    }

    @Test
    public void unpaidUserWithFiftyCountdownsGetsTheLimitDialog() throws Exception {
        // With 50 rows and no purchase, the button shows the limit dialog instead of the editor,
        // and its positive button leads to settings.
        seed(50, false);
        EventListActivity activity = open();

        AlertDialog dialog = clickFab(activity);
        assertEquals(app.getString(R.string.limitReachedTitle), shadowOf(dialog).getTitle());
        // Nothing is started until the user answers the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabOpensTheEditorBelowTheLimit() throws Exception {
        seed(49, false);
        EventListActivity activity = open();

        // At 49 rows no dialog is shown, so the latest dialog is null and the editor starts
        // directly.
        assertNull(clickFab(activity));
        assertEquals(EditEventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeleteRemovesTheRowAndItsAlarm() throws Exception {
        long id = seed(1, true).get(0);
        // The alarm is scheduled by hand so the test can see that deleting the row cancels it.
        CountdownHelper.scheduleNotification(app, id, System.currentTimeMillis() / 1000 + 86400);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        EventListActivity activity = open();

        row(activity, 0).performLongClick();
        idle();
        // The positive button of the long-press dialog deletes the row.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The row is gone from the provider at once, but the empty view appears only after the
        // loader reloads, which is why it is awaited.
        assertEquals(0, app.getContentResolver().query(EventContract.contentUri, null, null, null, null).getCount());
        View empty = activity.findViewById(R.id.emptyView);
        await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tapOpensTheDetailAndLongPressEditOpensTheEditor() throws Exception {
        long id = seed(1, false).get(0);
        EventListActivity activity = open();

        row(activity, 0).performClick();
        // A tap starts the detail screen, passing the row id as event_id.
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra("event_id", -1));
        row(activity, 0).performLongClick();
        idle();
        // The negative button of the same dialog opens the editor, passing the id as
        // edit_event_id.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("edit_event_id", -1));
    }

    @Test
    public void menuItemsOpenTheirScreensAndTheStorePages() throws Exception {
        EventListActivity activity = open();
        // items and opened are parallel arrays. The first five items start activities and are
        // compared by class name; the last two open store URIs and are compared by data string.
        int[] items = {R.id.action_about, R.id.action_sort_order, R.id.action_settings, R.id.action_support_faq,
                R.id.action_support_form, R.id.action_rate, R.id.action_tad_apps};
        String[] opened = {AboutActivity.class.getName(), SortCountdownActivity.class.getName(), SettingsActivity.class.getName(),
                SupportFaqActivity.class.getName(), SupportFormActivity.class.getName(),
                "market://details?id=com.example.countdown", "market://search?q=pub:Example Apps"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Uses the class name when the intent names a component, and the data URI otherwise.
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
    }

    @Test
    public void launchFromAWidgetOpensTheDetail() throws Exception {
        // A widget launch carries openFromWidget and cid 7, and the list is expected to pass cid
        // straight on as event_id without needing a row with that id.
        Intent intent = new Intent(app, EventListActivity.class).putExtra("openFromWidget", true).putExtra("cid", 7L);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7L, detail.getLongExtra("event_id", -1));
    }

    @Test
    @Config(shadows = SettingsActivityTest.NepalGeocoder.class)
    public void grantedLocationStoresTheNearestPlaceOfTheCountry() throws Exception {
        EventListActivity activity = open();
        // Request code 0 with a granted result sets up location as though the user had accepted
        // the prompt.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.21);
        fix.setLongitude(83.99); // Pokhara
        // simulateLocation hands the fix to the registered listener. The country lookup then
        // completes asynchronously, so the stored preference is awaited.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        SharedPreferences prefs = app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE);
        await(() -> prefs.contains("user_location"));
        assertEquals(117, prefs.getInt("user_location", -1)); // Kathmandu
    }

    @Test
    public void pauseStopsTheLocationRequestAndResumeAsksAgain() throws Exception {
        // Location is enabled before start, so the activity registers for updates when it resumes.
        PreferencesHelper.setLocationEnabled(app, true);
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class);
        open(list);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener while resumed, none after pause, and one again after resume, so
        // resuming does not stack listeners.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        list.pause();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
        list.resume();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void pauseSchedulesTheJobAndTheBannerGoesOnceTheUserHasPaid() throws Exception {
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class);
        EventListActivity activity = open(list);
        // The ad view is present while the user has not paid.
        assertNotNull(activity.findViewById(R.id.adView));

        // Scripts the billing sheet to finish with OK, so the upgrade click completes a purchase.
        TestBilling.endSheetWith(BillingResponseCode.OK);
        UpgradeAppActivity upgrade = Robolectric.buildActivity(UpgradeAppActivity.class).setup().get();
        idle();
        list.pause().stop();
        // Pausing and stopping the list schedules a job under StartServiceJob.TAG.
        assertFalse(JobManager.instance().getAllJobRequestsForTag(StartServiceJob.TAG).isEmpty());
        upgrade.findViewById(R.id.upgrade_button).performClick();
        idle();
        // Restarting and resuming after the purchase must remove the banner from the layout, not
        // merely hide it.
        list.restart().resume();

        assertNull(activity.findViewById(R.id.adView));
    }
}
