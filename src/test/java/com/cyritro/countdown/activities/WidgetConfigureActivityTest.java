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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;
import com.cyritro.countdown.data.WidgetCountdown;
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

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {

    private static final long CREATED = 1_800_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private long insertCountdown(String title) {
        Countdown countdown = new Countdown();
        countdown.setTitle(title);
        // 17:46 UTC on 17 March 2030, 23:31 on Kathmandu's clock (UTC+5:45)
        countdown.setTargetTime(1_900_000_000L);
        countdown.setCityId(117);
        countdown.setCreatedAt(CREATED);
        countdown.setThemeId(30);
        countdown.setDisplaySeconds(true);
        Uri uri = app.getContentResolver().insert(EventContract.contentUri, countdown.toContentValues());
        return Long.parseLong(uri.getLastPathSegment());
    }

    private <T extends Activity> T configure(Class<T> type, int widgetId) {
        Intent intent = new Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the fragment's loader, then taps the first listed countdown. */
    private void pickFirst(Activity activity) throws InterruptedException {
        // The <fragment> tag gives the fragment's RecyclerView its own id
        RecyclerView list = activity.findViewById(R.id.widget_event_list_fragment);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private void assertStored(Activity activity, int widgetId, long countdownId) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        try (Cursor cursor = app.getContentResolver().query(WidgetContract.withId(widgetId), null, String.valueOf(widgetId), null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(countdownId, new WidgetCountdown(cursor).getCountdownId());
        }
    }

    @Test
    public void pickingStoresTheWidgetRowAndCancelReturnsNothing() throws Exception {
        long id = insertCountdown("Exam");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        WidgetConfigureLargeActivity large = configure(WidgetConfigureLargeActivity.class, 21);
        pickFirst(large);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) large.findViewById(R.id.widget_event_list_fragment)).getChildAt(0);
        assertEquals("Until 11:31 PM, 3/17/30", ((TextView) row.findViewById(R.id.event_target_time)).getText().toString());
        String createdDay = DateTimeFormatter.ofPattern("M/d/yy").format(Instant.ofEpochMilli(CREATED).atZone(ZoneId.systemDefault()));
        String created = ((TextView) row.findViewById(R.id.event_creation_date)).getText().toString();
        assertTrue(created, created.startsWith("Created ") && created.endsWith(", " + createdDay));
        assertStored(large, 21, id);

        WidgetConfigureSmallActivity small = configure(WidgetConfigureSmallActivity.class, 22);
        pickFirst(small);
        assertStored(small, 22, id);

        WidgetConfigureLargeActivity cancelled = configure(WidgetConfigureLargeActivity.class, 23);
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void anUnpaidUsersThirdWidgetGetsTheLimitDialog() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Bundle placed = new Bundle();
        placed.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        manager.bindAppWidgetIdIfAllowed(1, new ComponentName(app, CountDownTimerWidget.class), placed);
        manager.bindAppWidgetIdIfAllowed(2, new ComponentName(app, CountDownTimerWidgetSmall.class), placed);

        configure(WidgetConfigureSmallActivity.class, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        manager.bindAppWidgetIdIfAllowed(3, new ComponentName(app, CountDownTimerWidgetSmall.class), placed);
        configure(WidgetConfigureLargeActivity.class, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.limitReachedTitle), shadowOf(dialog).getTitle().toString());
    }
}
