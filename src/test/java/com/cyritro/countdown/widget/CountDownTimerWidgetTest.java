/*
 * Tests the home-screen countdown widgets: drawing the small and large layouts, the tap that opens
 * the list, custom photos, deleting a widget, and the two refresh services. Countdowns are
 * inserted through the event provider and tied to a widget by a row in the widget table. Widgets
 * are created by Robolectric's ShadowAppWidgetManager, which keeps the rendered view for each
 * widget id. Updates come from updateAllWidgets, a provider's onUpdate, or a running refresh
 * service. The asserts read TextViews and ImageViews from those rendered views.
 */
package com.cyritro.countdown.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.activities.EventListActivity;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;
import com.cyritro.countdown.data.WidgetCountdown;
import com.cyritro.countdown.services.CountDownWidgetService;
import com.cyritro.countdown.services.CountDownWidgetSmallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager shadowManager = shadowOf(manager);

    /** A countdown 3 days, 4 hours, 5 minutes and 30 seconds ahead, in Abidjan (GMT). */
    private long insertCountdown(String title) {
        // Theme 30 and no custom image.
        return insertCountdown(title, 30, null);
    }

    private long insertCountdown(String title, int themeId, String customImageUri) {
        Countdown countdown = new Countdown();
        countdown.setTitle(title);
        // Target in seconds: ((3*24+4)*60+5)*60+30 = 273 930 s after now, shown as 03 days, 04
        // hours, 05 minutes. The extra 30 s keep the minutes at 05 while a test runs for up to
        // half a minute.
        countdown.setTargetTime(System.currentTimeMillis() / 1000L + ((3 * 24 + 4) * 60 + 5) * 60 + 30);
        countdown.setCityId(1440);
        countdown.setThemeId(themeId);
        countdown.setCustomImageUri(customImageUri);
        countdown.setDisplaySeconds(true);
        Uri uri = resolver.insert(EventContract.contentUri, countdown.toContentValues());
        // The new countdown id is the last path segment of the row URI the provider returns.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Ties a widget id to a countdown through a widget-table row; no widget with that id has to
     * exist, as deletingAWidgetRemovesOnlyItsRows uses plain numbers.
     */
    private void place(int widgetId, long countdownId) {
        WidgetCountdown row = new WidgetCountdown();
        row.setWidgetId(widgetId);
        row.setCountdownId(countdownId);
        resolver.insert(WidgetContract.contentUri, row.toContentValues());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateDrawsTheCountdownAndItsTapOpensTheList() {
        long id = insertCountdown("Exam");
        int small = shadowManager.createWidget(CountDownTimerWidgetSmall.class, R.layout.countdown_widget_small);
        int large = shadowManager.createWidget(CountDownTimerWidget.class, R.layout.countdown_widget);
        place(small, id);
        place(large, id);

        // The small widget is drawn by the static updateAllWidgets and the large one by its
        // provider's onUpdate, so both update paths are covered.
        CountDownTimerWidgetSmall.updateAllWidgets(app);
        shadowManager.getAppWidgetProviderFor(large).onUpdate(app, manager, new int[]{large});

        View view = shadowManager.getViewFor(small);
        assertEquals("Exam", text(view, R.id.cdtTitle));
        assertEquals("03", text(view, R.id.textDays));
        assertEquals("04", text(view, R.id.textHours));
        assertEquals("05", text(view, R.id.textMinutes));
        assertNotNull(((ImageView) view.findViewById(R.id.cdtImage)).getDrawable());

        View largeView = shadowManager.getViewFor(large);
        assertEquals("03", text(largeView, R.id.textDays));
        // In the large layout cdtTitle is an ImageView, while the small layout's is a TextView, so
        // the large widget shows its title as an image.
        assertNotNull(((ImageView) largeView.findViewById(R.id.cdtTitle)).getDrawable());
        assertNotNull(((ImageView) largeView.findViewById(R.id.cdtLine)).getDrawable());

        // performClick fires the widget's click intent; idling the main looper lets it run before
        // the started activity is read.
        view.findViewById(R.id.widgetLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), tap.getComponent().getClassName());
        // EventListActivity receives the countdown id as cid, with openFromWidget set to true.
        assertEquals(id, tap.getLongExtra("cid", -1));
        assertTrue(tap.getBooleanExtra("openFromWidget", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoWidgetsCloseTheImageAndAnUndecodableImageLeavesTheSmallWidget() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Counts open photo streams: it goes up when a stream opens and down when one closes, so
        // zero at the end means every stream the widgets opened was closed.
        AtomicInteger open = new AtomicInteger();
        Uri photo = Uri.parse("content://media/photo"), broken = Uri.parse("content://media/broken");
        shadowOf(resolver).registerInputStreamSupplier(photo, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });
        // Three bytes that do not form an image, so decoding fails for the Blur countdown.
        shadowOf(resolver).registerInputStreamSupplier(broken, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        int small = shadowManager.createWidget(CountDownTimerWidgetSmall.class, R.layout.countdown_widget_small);
        int large = shadowManager.createWidget(CountDownTimerWidget.class, R.layout.countdown_widget);
        int smallBroken = shadowManager.createWidget(CountDownTimerWidgetSmall.class, R.layout.countdown_widget_small);
        long id = insertCountdown("Me", 131, photo.toString());
        place(small, id);
        place(large, id);
        place(smallBroken, insertCountdown("Blur", 131, broken.toString()));

        CountDownTimerWidgetSmall.updateAllWidgets(app);
        CountDownTimerWidget.updateAllWidgets(app);

        // Both widgets for Me have decoded the photo by now, yet no stream is left open.
        assertEquals(0, open.get());
        assertEquals("Me", text(shadowManager.getViewFor(small), R.id.cdtTitle));
        assertNotNull(((ImageView) shadowManager.getViewFor(large).findViewById(R.id.cdtImage)).getDrawable());
        // The widget whose image can't be decoded keeps an empty title, while the one for the
        // working photo still shows Me.
        assertEquals("", text(shadowManager.getViewFor(smallBroken), R.id.cdtTitle));
    }

    @Test
    public void deletingAWidgetRemovesOnlyItsRows() {
        place(1, 10);
        place(5, 11);
        place(5, 12);
        // Removes both of widget 5's rows, for countdowns 11 and 12, and keeps widget 1's row for
        // countdown 10.
        new CountDownTimerWidget().onDeleted(app, new int[]{5});
        try (Cursor cursor = resolver.query(WidgetContract.contentUri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(1, new WidgetCountdown(cursor).getWidgetId());
        }
    }

    @Test
    public void aServiceTickUpdatesAPlacedWidget() throws InterruptedException {
        int large = shadowManager.createWidget(CountDownTimerWidget.class, R.layout.countdown_widget);
        place(large, insertCountdown("Launch"));
        View before = shadowManager.getViewFor(large);
        // Before the service runs, the days field is empty, so a later 03 comes from the service's
        // tick.
        assertEquals("", text(before, R.id.textDays));

        ServiceController<CountDownWidgetService> service = Robolectric.buildService(CountDownWidgetService.class).create().startCommand(0, 1);
        // The tick lands asynchronously, so the test polls up to 300 times at 10 ms, about 3
        // seconds, until the days text appears, then destroys the service.
        for (int i = 0; i < 300 && text(shadowManager.getViewFor(large), R.id.textDays).isEmpty(); i++) {
            Thread.sleep(10);
        }
        service.destroy();
        assertEquals("03", text(shadowManager.getViewFor(large), R.id.textDays));
    }

    @Test
    public void refreshServicesStartedTwiceLeaveNoThreadsOnceDestroyed() throws InterruptedException {
        // Snapshot of the live threads; any thread that appears after it must end within 2 seconds
        // once the services are destroyed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Two start commands in a row check that a second start leaves no extra thread running
        // after destroy.
        Robolectric.buildService(CountDownWidgetService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        Robolectric.buildService(CountDownWidgetSmallService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
