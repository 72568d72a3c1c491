/*
 * Exercises the countdown detail screen under Robolectric. Each test inserts a countdown row
 * through the app's content resolver, launches the detail activity with that row's id, and checks
 * the title, theme label, pager pages, completion label, tick sound player and share link. insert
 * must run before open, because the activity reads the row through the "event_id" extra. The last
 * test drives a standalone CountdownChronometer directly to check its built-in text layouts.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.views.CountdownChronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    /**
     * Sets city 117 and turns stop-on-complete and seconds display on, then returns the new row id
     * parsed from the last path segment of the inserted URI. target is in epoch seconds, like the
     * currentTimeMillis / 1000 values the tests pass.
     */
    static long insert(String title, int themeId, long target, boolean tick) {
        Countdown countdown = new Countdown();
        countdown.setTitle(title);
        countdown.setThemeId(themeId);
        countdown.setCityId(117);
        countdown.setTargetTime(target);
        countdown.setStopOnComplete(true);
        countdown.setDisplaySeconds(true);
        countdown.setClockTickEnabled(tick);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(EventContract.contentUri, countdown.toContentValues());
        return Long.parseLong(uri.getLastPathSegment());
    }

    static EventDetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("event_id", id);
        // setup() takes the activity through create, start and resume before the window is made
        // visible below.
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // Robolectric's window manager never reports the window shown, so the chronometers would not run
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Draining the main looper runs the work posted once the window is visible, so the
        // chronometer text is set when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(EventDetailActivity activity) {
        // Inflating into a fresh RoboMenu lets a test read the share item's visibility without a
        // toolbar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleThemeAndPages() {
        // The target is 3 d 5 h 30 m ahead, which is 259200 + 18000 + 1800 = 279000 s. The spare
        // 30 minutes keeps the hours field at 05 while the test runs, and the whole hours come to
        // 3 × 24 + 5 = 77.
        long target = System.currentTimeMillis() / 1000 + Duration.ofDays(3).plusHours(5).plusMinutes(30).getSeconds();
        EventDetailActivity activity = open(insert("Trip", 40, target, false));

        assertEquals("Trip", activity.getTitle().toString());
        // Theme 40 is expected to show the name "Christmas".
        assertEquals("Christmas", text(activity.getWindow().getDecorView(), R.id.event_theme_name));
        ViewPager pager = activity.findViewById(R.id.event_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("03", text(pager, R.id.event_days_chronometer));
        assertEquals("05", text(pager, R.id.event_hours_chronometer));
        assertEquals(View.GONE, activity.findViewById(R.id.event_complete).getVisibility());
        // Moving to page 1 and idling makes the pager lay out its neighbouring pages, so the
        // single-unit pages exist as children to scan.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The single-unit pages: days, then hours, each as one whole number
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Children without a label are skipped, so only the single-unit pages are collected,
            // as "Label=value " pairs.
            if (page.findViewById(R.id.event_dt_label) != null) {
                pages.append(text(page, R.id.event_dt_label)).append('=').append(text(page, R.id.event_dt_chronometer)).append(' ');
            }
        }
        // The collected string is the failure message. It must hold Days=03 and Hours=77, the
        // whole 3 days counted in hours plus 5.
        assertTrue(pages.toString(), pages.toString().contains("Days=03 ") && pages.toString().contains("Hours=77 "));
    }

    @Test
    public void passedTargetShowsCompleteLabel() {
        // A target 60 s in the past must show the complete label as soon as the screen opens.
        EventDetailActivity activity = open(insert("Done", 40, System.currentTimeMillis() / 1000 - 60, false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_complete).getVisibility());
    }

    @Test
    public void tickSoundPlaysWhenTheCountdownTicks() {
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Every media source gets a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare at once. The create listener keeps the shadow of the player the
        // activity builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        open(insert("Tick", 40, System.currentTimeMillis() / 1000 + 3600, true));

        // Advancing one second lets a chronometer tick fire, and that tick is expected to start
        // the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
    }

    @Test
    public void tickSoundIsReleasedWithTheScreen() {
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_id", insert("Tick", 40, System.currentTimeMillis() / 1000 + 3600, true));
        // Unlike open, this never makes the window visible, so no tick fires and the player stays
        // PREPARED until the screen is destroyed.
        ActivityController<EventDetailActivity> detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.get().getState());
        detail.pause().stop().destroy();
        // END means the player was released during pause, stop or destroy.
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
    }

    @Test
    public void shareSendsTheLinkOfAListedTheme() {
        // The fixed target of 1_900_000_000 s makes the iso field of the link fixed. p0 carries
        // city 117 from insert, and msg carries the title.
        EventDetailActivity activity = open(insert("Trip", 40, 1_900_000_000L, false));
        assertTrue(menu(activity).findItem(R.id.action_share).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));

        // The SEND intent is read from the EXTRA_INTENT of the started intent, because the share
        // goes out wrapped in another intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.countdowns.example/countdown/christmas?iso=20300317T233140&p0=117&msg=Trip",
                send.getStringExtra(Intent.EXTRA_TEXT));

        EventDetailActivity photo = open(insert("Me", 131, 1_900_000_000L, false));
        // With theme 131 the share item must be hidden.
        assertFalse(menu(photo).findItem(R.id.action_share).isVisible());
    }

    private static String show(CountdownChronometer chrono, long secondsLeft) {
        // setBase takes the absolute end time in epoch seconds, so secondsLeft is added to the
        // current time. The text is read right after, with no looper run.
        chrono.setBase(System.currentTimeMillis() / 1000 + secondsLeft);
        return chrono.getText().toString();
    }

    /** The layouts a chronometer without a custom format draws. */
    @Test
    public void builtInLayoutsShowTheTimeLeft() {
        CountdownChronometer chrono = new CountdownChronometer(RuntimeEnvironment.getApplication(), null);
        long twoHours = Duration.ofHours(2).plusMinutes(5).plusSeconds(30).getSeconds();
        // A 60000 ms refresh gives minute resolution. twoHours is 7530 s, shown as "2 hr 05 m",
        // and 330 s is 5 m 30 s, shown as "0 hr 05 m".
        chrono.setRefreshRate(60 * 1000); // no seconds
        assertEquals("2 hr 05 m", show(chrono, twoHours));
        assertEquals("0 hr 05 m", show(chrono, 330));
        chrono.setShowOnlyHours(true);
        // Hours-only shows two digits: 7530 s is "02" and 330 s is "00".
        assertEquals("02", show(chrono, twoHours));
        assertEquals("00", show(chrono, 330));
        chrono.setShowOnlyHours(false);
        chrono.setShowOnlyMinutes(true);
        // Minutes-only shows the whole minutes: 7530 / 60 = 125.
        assertEquals("125", show(chrono, twoHours));
        chrono.setShowOnlyMinutes(false);
        chrono.setShowOnlySeconds(true);
        chrono.setRefreshRate(1000);
        // Seconds-only at a 1000 ms refresh; the delta of 1 allows for a second passing between
        // setBase and getText.
        assertEquals(150, Long.parseLong(show(chrono, 150)), 1);
    }
}
