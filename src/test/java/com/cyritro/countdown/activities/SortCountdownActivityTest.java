/*
 * Tests the screen that reorders countdowns by dragging rows. Before each test three countdowns
 * are written through the content resolver. Each test opens the screen, waits for its loader, and
 * drags the first row onto the last with raw touch events. It then saves or cancels and reads the
 * stored order back through the same resolver as one string. The last test shows that the target
 * time shown in each row follows the 24-hour preference that the settings screen toggles.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SortCountdownActivityTest {

    /**
     * One resolver serves both the seeding and titlesByPosition, so the assertions read exactly
     * what the screen wrote; the expected strings assume these three seeded rows are the only
     * ones.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void insertCountdowns() {
        String[] titles = {"Alpha", "Bravo", "Charlie"};
        for (int i = 0; i < titles.length; i++) {
            Countdown countdown = new Countdown();
            countdown.setTitle(titles[i]);
            // All three share one target, city and theme, so the rows differ only in title,
            // position and the delete flag.
            countdown.setTargetTime(1_900_000_000L);
            countdown.setCityId(117);
            countdown.setThemeId(1);
            countdown.setPosition(i);
            // Only Alpha (i == 0) deletes on completion, so the star that titlesByPosition adds
            // follows Alpha's row wherever it is moved.
            countdown.setDeleteOnComplete(i == 0);
            resolver.insert(EventContract.contentUri, countdown.toContentValues());
        }
    }

    /**
     * The loader's query completes off the main thread, so the loop alternates real sleeps with
     * draining the main looper: at most 300 rounds of 10 ms, about 3 seconds, stopping once three
     * rows are laid out. The assert fails the test if they never appear.
     */
    private SortCountdownActivity openLoaded() throws InterruptedException {
        SortCountdownActivity activity = Robolectric.buildActivity(SortCountdownActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 300 && list.getChildCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getChildCount());
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0. The event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the first row and drops it on the last. */
    private static void dragFirstToLast(SortCountdownActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        float x = list.getWidth() / 2f;
        // The 5-pixel offset puts the press inside the first row rather than on its top edge.
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + 5);
        // Advancing the paused clock past the tap timeout plus the long-press timeout, with 100 ms
        // to spare, lets the list's long press fire and start the drag before the move event
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2).getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 5);
        shadowOf(Looper.getMainLooper()).idle();
        // This checks only the on-screen order. Whether the move is stored depends on the save or
        // cancel that the caller performs next.
        assertEquals("Alpha", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    /** The titles by position, each of a row that deletes on completion marked with a star. */
    private String titlesByPosition() {
        StringBuilder titles = new StringBuilder();
        // Ordering by position gives "Alpha* Bravo Charlie" for the seed. The trim removes the
        // space appended after the last title.
        try (Cursor cursor = resolver.query(EventContract.contentUri, null, null, null, "position ASC")) {
            while (cursor.moveToNext())
                titles.append(new Countdown(cursor).getTitle())
                        .append(cursor.getInt(cursor.getColumnIndexOrThrow("delete_on_complete")) > 0 ? "* " : " ");
        }
        return titles.toString().trim();
    }

    @Test
    public void dragAndSaveStoresOnlyTheNewPositions() throws InterruptedException {
        SortCountdownActivity activity = openLoaded();
        dragFirstToLast(activity);
        activity.findViewById(R.id.save).performClick();
        // The star is still on Alpha, so saving changed the positions but left the delete flag
        // with its own row.
        assertEquals("Bravo Charlie Alpha*", titlesByPosition());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStoresNothing() throws InterruptedException {
        SortCountdownActivity activity = openLoaded();
        dragFirstToLast(activity);
        activity.findViewById(R.id.cancel).performClick();
        assertEquals("Alpha* Bravo Charlie", titlesByPosition());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveBeforeTheRowsLoadStoresNothing() {
        // Created only: the loader starts its query when the screen starts
        SortCountdownActivity activity = Robolectric.buildActivity(SortCountdownActivity.class).create().get();
        activity.findViewById(R.id.save).performClick();
        assertEquals("Alpha* Bravo Charlie", titlesByPosition());
        // With no rows loaded, save neither writes anything nor closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shownTimeFollowsThe24HourSwitch() throws InterruptedException {
        // This first read happens before the preference is tapped, when the screen shows 12-hour
        // time.
        String twelveHour = ((TextView) openLoaded().findViewById(R.id.target_time)).getText().toString();
        // Tapping the preference through the settings screen stores it, and the second openLoaded
        // builds a fresh screen that reads the new value.
        SettingsActivityTest.tap(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "use_24_hour_clock");
        String twentyFourHour = ((TextView) openLoaded().findViewById(R.id.target_time)).getText().toString();
        // 1_900_000_000 is 17:46 UTC on 17 March 2030, 23:31 on Kathmandu's clock (UTC+5:45)
        assertEquals("Until 11:31 PM, 3/17/30", twelveHour);
        // Only the time part changes: 23:31 shown as 11:31 PM becomes 23:31, and the date 3/17/30
        // stays the same.
        assertEquals("Until 23:31, 3/17/30", twentyFourHour);
    }
}
