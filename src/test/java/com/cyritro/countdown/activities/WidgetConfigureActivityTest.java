/*
 * Tests the configuration screens for the large and small home-screen widgets, and the adapter
 * behind their countdown list. Countdowns are inserted through the content provider, and configure
 * starts a screen for a given widget id. pickFirst waits for the list fragment's loader and taps
 * the first row. assertStored checks the screen's result and reads the stored widget row back
 * through the widget contract. The other tests cover texts that background tasks fill into
 * recycled rows, and the limit dialog shown once several widgets are placed for an unpaid user.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.WidgetCountdownAdapter;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;
import com.cyritro.countdown.data.WidgetCountdown;
import com.cyritro.countdown.viewholders.EventItemViewHolder;
import com.cyritro.countdown.widget.CountDownTimerWidget;
import com.cyritro.countdown.widget.CountDownTimerWidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {

    /**
     * The creation time is in epoch milliseconds, as the expected-date check reads it, while
     * targets are given in seconds.
     */
    private static final long CREATED = 1_800_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private long insertCountdown(String title) {
        // 17:46 UTC on 17 March 2030, 23:31 on Kathmandu's clock (UTC+5:45)
        return insertCountdown(title, 1_900_000_000L, CREATED);
    }

    /**
     * Every row gets the same city, theme and seconds setting. The new row's id is parsed from the
     * last path segment of the URI that insert returns.
     */
    private long insertCountdown(String title, long targetTime, long createdAt) {
        Countdown countdown = new Countdown();
        countdown.setTitle(title);
        countdown.setTargetTime(targetTime);
        countdown.setCityId(117);
        countdown.setCreatedAt(createdAt);
        countdown.setThemeId(30);
        countdown.setDisplaySeconds(true);
        Uri uri = app.getContentResolver().insert(EventContract.contentUri, countdown.toContentValues());
        return Long.parseLong(uri.getLastPathSegment());
    }

    private <T extends Activity> T configure(Class<T> type, int widgetId) {
        // The screen learns which widget it configures from this extra, and assertStored expects
        // the same id echoed in the result.
        Intent intent = new Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the fragment's loader, then taps the first listed countdown. */
    private void pickFirst(Activity activity) throws InterruptedException {
        // The <fragment> tag gives the fragment's RecyclerView its own id
        RecyclerView list = activity.findViewById(R.id.widget_event_list_fragment);
        // The loop waits up to 500 rounds of 10 ms, about 5 seconds, draining the main looper
        // between sleeps. No assert follows, so a list that never fills fails as a null view
        // holder at the click below.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Plain ints used as measure specs carry the UNSPECIFIED mode with these sizes. The layout
        // call then fixes the bounds so that row 0 gets a view holder.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private void assertStored(Activity activity, int widgetId, long countdownId) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The stored row is read back for this widget id and must point at the picked countdown.
        try (Cursor cursor = app.getContentResolver().query(WidgetContract.withId(widgetId), null, String.valueOf(widgetId), null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(countdownId, new WidgetCountdown(cursor).getCountdownId());
        }
    }

    @Test
    public void pickingStoresTheWidgetRowAndCancelReturnsNothing() throws Exception {
        long id = insertCountdown("Exam");
        // Running AsyncTask work inline means the texts that the row's background tasks fill in
        // are ready once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        WidgetConfigureLargeActivity large = configure(WidgetConfigureLargeActivity.class, 21);
        pickFirst(large);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) large.findViewById(R.id.widget_event_list_fragment)).getChildAt(0);
        // The target is the same instant that the sort screen shows, rendered in 12-hour form for
        // the city's clock.
        assertEquals("Until 11:31 PM, 3/17/30", ((TextView) row.findViewById(R.id.event_target_time)).getText().toString());
        // The creation date is expected in the device's default zone. Only the "Created " prefix
        // and the date at the end are checked, leaving the part between them unchecked.
        String createdDay = DateTimeFormatter.ofPattern("M/d/yy").format(Instant.ofEpochMilli(CREATED).atZone(ZoneId.systemDefault()));
        String created = ((TextView) row.findViewById(R.id.event_creation_date)).getText().toString();
        assertTrue(created, created.startsWith("Created ") && created.endsWith(", " + createdDay));
        assertStored(large, 21, id);

        WidgetConfigureSmallActivity small = configure(WidgetConfigureSmallActivity.class, 22);
        pickFirst(small);
        // Both widgets point at the same countdown, and each widget id gets its own stored row.
        assertStored(small, 22, id);

        WidgetConfigureLargeActivity cancelled = configure(WidgetConfigureLargeActivity.class, 23);
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancelling gives RESULT_CANCELED with no result intent at all.
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void aRecycledRowKeepsNoTextOfTheRowItShowedBefore() {
        insertCountdown("Exam");
        // 03:33 UTC on 18 May 2033, from an older version's database (no creation date)
        insertCountdown("Old", 2_000_000_000L, 0);
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are queued rather than run, so the test decides when each bind's work
        // completes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try (Cursor cursor = app.getContentResolver().query(EventContract.contentUri, null, null, null, null)) {
            WidgetCountdownAdapter adapter = new WidgetCountdownAdapter(app, cursor);
            EventItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            // Rebound before the first row's task ran; that task finishes late
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            tasks.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // 03:33 UTC plus Kathmandu's 5:45 gives 9:18 AM. Seeing Old's time and an empty
            // creation date, rather than Exam's, shows that row 0's late result did not overwrite
            // the holder.
            assertEquals("Until 9:18 AM, 5/18/33", holder.eventTargetTime.getText().toString());
            assertEquals("", holder.creationDate.getText().toString());
            // Rebound after the first row's task ran
            tasks.clear();
            // Here row 0's tasks complete and fill in Exam's creation date before the holder is
            // rebound.
            adapter.onBindViewHolder(holder, 0);
            tasks.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            tasks.clear();
            adapter.onBindViewHolder(holder, 1);
            tasks.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // Old was stored with a creation time of 0, so rebinding must clear the date that
            // Exam's row left behind.
            assertEquals("", holder.creationDate.getText().toString());
        }
    }

    @Test
    public void anUnpaidUsersThirdWidgetGetsTheLimitDialog() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Bundle placed = new Bundle();
        placed.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        // Widgets bound through the manager count as already placed. The configured ids 3 and 4
        // start unbound.
        manager.bindAppWidgetIdIfAllowed(1, new ComponentName(app, CountDownTimerWidget.class), placed);
        manager.bindAppWidgetIdIfAllowed(2, new ComponentName(app, CountDownTimerWidgetSmall.class), placed);

        configure(WidgetConfigureSmallActivity.class, 3);
        // With two widgets placed, configuring another shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        manager.bindAppWidgetIdIfAllowed(3, new ComponentName(app, CountDownTimerWidgetSmall.class), placed);
        configure(WidgetConfigureLargeActivity.class, 4);
        // After widget 3 is also bound, configuring widget 4 shows the limit dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.limitReachedTitle), shadowOf(dialog).getTitle().toString());
    }
}
