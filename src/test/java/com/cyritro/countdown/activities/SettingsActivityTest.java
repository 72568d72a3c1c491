/*
 * Tests the settings screen. It stores switch values in preferences and manages location: turning
 * it on requests the permission, a granted permission starts location updates, a fix is
 * reverse-geocoded to a country code, and a place in that country is stored as user_location. The
 * class-level config replaces Geocoder with NepalGeocoder, so each lookup yields NP; one test
 * swaps in NoGeocoder instead. tap drives preferences by key through the list adapter, the same
 * path as a user's click.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.task.ReverseGeocodeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NepalGeocoder.class)
public class SettingsActivityTest {

    /** The device's geocoder: every position lies in Nepal. */
    @Implements(Geocoder.class)
    public static class NepalGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("NP");
            return Collections.singletonList(address);
        }
    }

    /** A device without a geocoder backend. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the row of the preference with this key, as the user does. */
    static void tap(SettingsActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Scans the current list for the preference with this key. The click goes through position
        // and id with a null view, and idle then runs the handler's posted work.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row of the current list has the key.
        fail("no preference " + key);
    }

    @Test
    public void switchesStoreTheirValues() {
        SettingsActivity activity = open();
        // Each tap flips a switch, so the second tap on compact view turns it back off.
        tap(activity, "use_24_hour_clock");
        tap(activity, "use_compact_view");
        assertTrue(PreferencesHelper.isUse24HourClock(app));
        assertTrue(PreferencesHelper.isUseCompactView(app));
        tap(activity, "use_compact_view");
        assertFalse(PreferencesHelper.isUseCompactView(app));

        // Location on asks for the permission; off clears the setting.
        tap(activity, "location_service_setup");
        assertTrue(PreferencesHelper.isLocationServiceSetup(app));
        // Turning location on requests the permission with request code 0, the code the tests
        // later pass back to onRequestPermissionsResult.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        tap(activity, "location_service_setup");
        assertFalse(PreferencesHelper.isLocationServiceSetup(app));
    }

    @Test
    public void locationWithAFixStoresTheNearestPlace() throws InterruptedException {
        SettingsActivity activity = open();
        tap(activity, "location_service_setup");
        // The permission and the GPS provider are enabled before the result is delivered, so the
        // activity can register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.70);
        fix.setLongitude(85.32);
        shadowOf(manager).simulateLocation(fix);
        int stored = -1;
        // The same bounded wait as EventListActivityTest.await: up to 300 polls, 10 ms apart,
        // reading the stored place each time.
        for (int i = 0; i < 300 && stored == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).getInt("user_location", -1);
        }
        assertEquals(117, stored); // Kathmandu
        // The place found stays known when location is turned off
        tap(activity, "location_service_setup");
        // isLocationSetUp stays true even after the location setting is switched off.
        assertTrue(PreferencesHelper.isLocationSetUp(app));
    }

    @Test
    public void aNewGrantReplacesTheLocationRequestAndClosingStopsIt() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two grants in a row must still leave exactly one listener, so the second request
        // replaces the first.
        for (int i = 0; i < 2; i++)
            settings.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        settings.pause().stop().destroy();
        // Destroying the screen removes the listener.
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void deniedPermissionTurnsLocationOff() {
        SettingsActivity activity = open();
        tap(activity, "location_service_setup");
        // A denied result turns off the setting the tap had just turned on.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(PreferencesHelper.isLocationServiceSetup(app));
    }

    @Test
    public void clickItemsOpenTheirScreens() {
        SettingsActivity activity = open();
        // keys and screens are parallel arrays, one screen expected for each key.
        String[] keys = {"in_app_billing", "restore_in_app_billing", "debug_mode"};
        Class<?>[] screens = {UpgradeAppActivity.class, RestorePurchaseAppActivity.class, DebugActivity.class};
        for (int i = 0; i < keys.length; i++) {
            tap(activity, keys[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lookupStoresAPlaceOnlyForAKnownCountryWhileLocationIsOn() {
        SettingsActivity activity = open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.70);
        fix.setLongitude(85.32);
        // Calls onCountryFound directly with a code and a fix, skipping the geocoder. A known code
        // while location is off, then an empty or null code while it is on, must all leave
        // user_location unset.
        activity.onCountryFound("NP", fix); // location is off
        tap(activity, "location_service_setup");
        activity.onCountryFound("", fix); // the geocoder failed
        activity.onCountryFound(null, fix);
        assertEquals(-1, app.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).getInt("user_location", -1));
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void lookupWithoutAGeocoderFindsNoCountry() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // get() blocks until the task's background result arrives; with NoGeocoder the country
        // code is null and the callback does nothing.
        assertNull(new ReverseGeocodeTask(app, fix, (code, location) -> { }).execute().get());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreensShowTheHeadersAndTheFragment() {
        SettingsActivity activity = open();
        assertTrue(activity.onIsMultiPane());
        android.app.Fragment fragment = activity.getFragmentManager().getFragments().get(0);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("use_24_hour_clock".equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(null, i, 0);
        assertTrue(PreferencesHelper.isUse24HourClock(app));
    }
}
