/*
 * Tests the database helper's upgrades. An old database file is written directly under the
 * helper's file name, then opened through the helper so that its upgrade runs. The first test
 * starts at version 1 and checks that the result is version 9 with both rows kept. It also checks
 * that target times are shifted to UTC, that the new columns take their defaults, and that widget
 * assignments now live in widget_list. The second test starts at version 6 with image URIs
 * pointing into the cache directory and checks that a file still present is moved into the files
 * directory with its bytes intact.
 */
package com.cyritro.countdown.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class CountdownDatabaseHelperTest {

    /**
     * The target is in seconds. Version 1 stores it as the city's local time.
     */
    private static final long TARGET = 1_900_000_000L;

    /** Version 1 as onUpgrade implies it: no widget, position, stop, image, created or alias columns. */
    private static void writeVersion1(Context context) {
        // Creating the parent directory lets the open below create the file in a fresh app's data
        // directory.
        context.getDatabasePath("countdowns.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("countdowns.db"), null);
        db.execSQL("CREATE TABLE countdowns (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                + " countdown_target INTEGER NOT NULL, city_id INTEGER NOT NULL, theme_id INTEGER NOT NULL,"
                + " clock_tick_enabled INTEGER NOT NULL, display_seconds INTEGER NOT NULL,"
                + " display_weeks INTEGER NOT NULL, alarm_on_complete INTEGER NOT NULL,"
                + " notify_before_complete INTEGER NOT NULL, notify_on_complete INTEGER NOT NULL,"
                + " delete_on_complete INTEGER NOT NULL)");
        // The shared insert fixes theme 40, clock tick on, seconds shown and
        // notify-before-complete on, with every other flag 0. Only the title, target and city
        // vary.
        String insert = "INSERT INTO countdowns (title, countdown_target, city_id, theme_id, clock_tick_enabled,"
                + " display_seconds, display_weeks, alarm_on_complete, notify_before_complete, notify_on_complete,"
                + " delete_on_complete) VALUES (?, ?, ?, 40, 1, 1, 0, 0, 1, 0, 0)";
        db.execSQL(insert, new Object[]{"Kathmandu trip", TARGET, 117});
        db.execSQL(insert, new Object[]{"Adelaide show", TARGET, 5});
        // Setting user_version to 1 makes the helper see version 1 and run every upgrade step from
        // there.
        db.setVersion(1);
        db.close();
    }

    @Test
    public void version1ComesOutAtVersion9WithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion1(context);
        // The target times move from the city's local time to UTC once, during the upgrade, by
        // the city's offset now
        long kathmandu = TARGET - (5 * 3600 + 45 * 60);
        long adelaide = TARGET - ZoneId.of("Australia/Adelaide").getRules().getOffset(Instant.now()).getTotalSeconds();

        SQLiteDatabase db = new CountdownDatabaseHelper(context).getReadableDatabase();
        assertEquals(9, db.getVersion());
        try (Cursor cursor = db.query("countdowns", null, null, null, null, null, "_id")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            Countdown first = new Countdown(cursor);
            assertEquals("Kathmandu trip", first.getTitle());
            // These longs widen to doubles for JUnit's delta overload, allowing a 2-second
            // difference.
            assertEquals(kathmandu, first.getTargetTime(), 2);
            assertEquals(40, first.getThemeId());
            assertTrue(first.isNotifyBeforeComplete());
            // Columns absent at version 1 come out with defaults: stop on complete is true, the
            // widget id and creation time are 0, there is no image and the alias is empty.
            assertTrue(first.isStopOnComplete());
            assertEquals(0, first.getWidgetId());
            assertEquals(0, first.getCreatedAt());
            assertNull(first.getCustomImageUri());
            assertEquals("", first.getLocationAliasTrimmed());
            cursor.moveToNext();
            assertEquals(adelaide, new Countdown(cursor).getTargetTime(), 2);
        }
        // Each countdown's widget assignment moved into widget_list
        try (Cursor cursor = db.query("widget_list", null, null, null, null, null, "countdown_id")) {
            assertEquals(2, cursor.getCount());
            // Both countdowns get a widget_list row. Ordering by countdown_id puts countdown 2
            // last.
            cursor.moveToLast();
            assertEquals(2, new WidgetCountdown(cursor).getCountdownId());
        }
        db.close();
    }

    @Test
    public void version6MovesEveryCachedImageThatIsStillThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion1(context);
        File kept = new File(context.getCacheDir(), "kept.jpg");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("countdowns.db"), null);
        // These are the columns the file is given by hand so it can be stamped as version 6, the
        // state the image move starts from.
        for (String column : new String[]{"widget_id INTEGER DEFAULT 0", "position INTEGER DEFAULT 0",
                "stop_on_complete INTEGER DEFAULT 1", "custom_image_uri TEXT NULL"})
            old.execSQL("ALTER TABLE countdowns ADD COLUMN " + column);
        // The first row's cached file is gone
        old.execSQL("UPDATE countdowns SET custom_image_uri = ? WHERE _id = 1",
                new Object[]{Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")).toString()});
        old.execSQL("UPDATE countdowns SET custom_image_uri = ? WHERE _id = 2", new Object[]{Uri.fromFile(kept).toString()});
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new CountdownDatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.query("countdowns", new String[]{"custom_image_uri"}, "_id = 2", null, null, null, null)) {
            cursor.moveToFirst();
            File moved = new File(Uri.parse(cursor.getString(0)).getPath());
            // File equality compares paths, so the moved file must sit directly in the files
            // directory.
            assertEquals(context.getFilesDir(), moved.getParentFile());
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(moved.toPath()));
        }
        db.close();
    }
}
