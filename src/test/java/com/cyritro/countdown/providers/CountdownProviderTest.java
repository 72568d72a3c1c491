/*
 * Exercises the app's content provider through the ContentResolver, for both the event table and
 * the widget table. It covers insert, bulkInsert, query by table and by row URI, update and
 * delete, and a cursor opened before a run of writes. Rows are built with the Countdown and
 * WidgetCountdown toContentValues methods and read back through their cursor constructors, so
 * those mappings are checked too. widgetRowsByUri expects its first inserted row to get id 1, so
 * the widget table must start each test empty.
 */
package com.cyritro.countdown.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;
import com.cyritro.countdown.data.WidgetCountdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Target, city and theme are fixed; only the title and position vary between rows.
     */
    private static ContentValues countdown(String title, int position) {
        Countdown countdown = new Countdown();
        countdown.setTitle(title);
        countdown.setTargetTime(1_900_000_000L);
        countdown.setCityId(5);
        countdown.setThemeId(30);
        countdown.setPosition(position);
        return countdown.toContentValues();
    }

    private static ContentValues widget(int widgetId, long countdownId) {
        WidgetCountdown row = new WidgetCountdown();
        row.setWidgetId(widgetId);
        row.setCountdownId(countdownId);
        return row.toContentValues();
    }

    /**
     * Returns null when the row URI matches nothing; the tests use this to show that a delete took
     * effect.
     */
    private Countdown readEvent(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? new Countdown(cursor) : null;
        }
    }

    /**
     * The cursor is closed by try-with-resources right after counting, so no cursor stays open
     * across later writes.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eventRowsByUri() {
        // insert returns the new row's URI, which is later compared with withId of the id read
        // back; the provider must build row URIs the same way withId does.
        Uri first = resolver.insert(EventContract.contentUri, countdown("Holiday", 0));
        assertEquals(2, resolver.bulkInsert(EventContract.contentUri,
                new ContentValues[]{countdown("Exam", 1), countdown("Party", 2)}));

        Countdown holiday = readEvent(first);
        assertEquals(EventContract.withId(holiday.getId()), first);
        assertEquals("Holiday", holiday.getTitle());
        assertEquals(1_900_000_000L, holiday.getTargetTime());
        // Three rows: the single insert plus the two bulk-inserted ones. CONTENT_URI and
        // contentUri are used interchangeably here, so both must address the event table.
        assertEquals(3, count(EventContract.CONTENT_URI));

        ContentValues renamed = new ContentValues();
        renamed.put("title", "Summer holiday");
        // The selection with the bound id narrows the update to Holiday's row, so update reports
        // 1.
        assertEquals(1, resolver.update(EventContract.contentUri, renamed, "_id = ?",
                new String[]{String.valueOf(holiday.getId())}));
        assertEquals("Summer holiday", readEvent(first).getTitle());

        assertEquals(1, resolver.delete(EventContract.getContentUriWithId(holiday.getId()), null, null));
        assertEquals(null, readEvent(first));
        // After Holiday's row is deleted by its row URI, a table-URI delete with no selection
        // removes the two left, Exam and Party.
        assertEquals(2, resolver.delete(EventContract.contentUri, null, null));
        assertEquals(0, count(EventContract.contentUri));
    }

    @Test
    public void widgetRowsByUri() {
        Uri row = resolver.insert(WidgetContract.contentUri, widget(41, 7));
        assertEquals(2, resolver.bulkInsert(WidgetContract.CONTENT_URI,
                new ContentValues[]{widget(42, 8), widget(42, 9)}));
        // The first widget row gets id 1 because the table starts empty in this test.
        assertEquals(WidgetContract.withId(1), row);
        assertEquals(3, count(WidgetContract.contentUri));

        // For widget_new/# the selection carries the widget id
        try (Cursor cursor = resolver.query(WidgetContract.withId(42), null, "42", null, "countdown_id")) {
            assertEquals(2, cursor.getCount());
            // Sorted by countdown_id, widget 42's two rows come as countdown 8, then 9, so the
            // first row holds 8.
            cursor.moveToFirst();
            assertEquals(8, new WidgetCountdown(cursor).getCountdownId());
        }

        // Rows are only updated through the event table
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.update(WidgetContract.contentUri, widget(43, 7), null, null));

        // Deleting through widget 42's row URI, with "42" as the selection, removes both of its
        // rows and leaves widget 41's row.
        assertEquals(2, resolver.delete(WidgetContract.getContentUriWithId(42), "42", null));
        try (Cursor cursor = resolver.query(WidgetContract.contentUri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(41, new WidgetCountdown(cursor).getWidgetId());
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aWriteLeavesAnOpenCursorReadable() {
        resolver.insert(EventContract.contentUri, countdown("Holiday", 0));
        // The cursor is opened before any of the writes below, and the provider's writes must
        // leave it usable.
        try (Cursor cursor = resolver.query(EventContract.contentUri, null, null, null, null)) {
            resolver.insert(EventContract.contentUri, countdown("Exam", 1));
            // Row 2 is Exam, the second insert here: the update gives it Party's values and the
            // delete then removes it, so Holiday and Trip remain.
            resolver.update(EventContract.contentUri, countdown("Party", 2), "_id = 2", null);
            resolver.delete(EventContract.getContentUriWithId(2), null, null);
            resolver.bulkInsert(EventContract.contentUri, new ContentValues[]{countdown("Trip", 3)});
            // First read after the writes: Holiday and Trip
            assertEquals(2, cursor.getCount());
        }
    }
}
