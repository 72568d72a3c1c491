/*
 * Shows the app's settings, as one list on screens below extra-large and as headers on extra-large
 * screens; both paths load the same preference resource and attach the same listeners. Switch
 * changes for the clock format, compact view and location setup are written straight into the
 * "countdownprefs" shared preferences. Click-only entries go through one shared click listener
 * that starts a download task or opens another activity. Turning location setup on asks for fine
 * location; on a grant one location fix is taken and reverse geocoded, and the country plus
 * coordinates select a place whose id is stored as the user location. onCreate must run before any
 * listener fires, because requestPermission and bindPreferenceSummaryToValue read the static
 * activity and context it sets.
 */
package com.cyritro.countdown.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.place.PlaceDatabase;
import app.places.PlaceDistanceList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.callback.CountryCallback;
import com.cyritro.countdown.task.ForceDownloadTask;
import com.cyritro.countdown.task.ReverseGeocodeTask;

import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements CountryCallback {

    /**
     * Writes to the same "countdownprefs" file and key as the settings switch; apply() updates the
     * in-memory values at once and saves to disk in the background, so a read right after sees the
     * new value.
     */
    private static void setUse24HourClock(Context c, boolean b) {
        final SharedPreferences.Editor editor = c.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_24_hour_clock", b);
        editor.apply();
    }
    /**
     * Same pattern as setUse24HourClock, under the "use_compact_view" key.
     */
    private static void setUseCompactView(Context c, boolean b) {
        final SharedPreferences.Editor editor = c.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_compact_view", b);
        editor.apply();
    }

    /**
     * Builds the single-pane list. It returns at once on extra-large screens, where onBuildHeaders
     * and GeneralPreferenceFragment show these items instead, so the items are never added twice.
     * onPostCreate calls it after the toolbar is in place.
     */
    private void initPreferences() {
        if (!isNotXLargeScreen(this))
            return;

        Log.i("Debug", "ULC 3 " + PreferencesHelper.isLocationServiceSetup(this));
        addPreferencesFromResource(R.xml.pref_general_release);
        // Passing true makes this a click preference: it gets the shared click listener and no
        // summary.
        bindPreferenceSummaryToValue(findPreference("force_tz_db_update"), true);
        findPreference("force_tz_db_update").setEnabled(true);

        ((SwitchPreference) findPreference("location_service_setup"))
                .setChecked(com.cyritro.countdown.PreferencesHelper.isLocationServiceSetup(this));

        // Stores the new switch state before returning true; turning it on also starts the
        // permission flow, whose result handler writes the setting again, false on a denial.
        findPreference("location_service_setup").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Context c = preference.getContext();
                boolean b = (boolean) o;

                if (b) {
                    setLocationServiceSetup(c, true);

                    // Request code 0 is the only case onRequestPermissionsResult handles.
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                } else {
                    setLocationServiceSetup(c, false);
                }

                return true;
            }
        });
        // Mirrors the switch's new value into countdownprefs; returning true lets the switch keep
        // its new checked state.
        findPreference("use_24_hour_clock").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Context c = preference.getContext();
                boolean b = (boolean) o;
                setUse24HourClock(c, b);

                return true;
            }
        });
        findPreference("use_compact_view").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Context c = preference.getContext();
                boolean b = (boolean) o;
                setUseCompactView(c, b);

                return true;
            }
        });

        // The billing and debug entries are click-only as well; their clicks reach
        // preferenceClickListener, which dispatches on the key.
        bindPreferenceSummaryToValue(findPreference("in_app_billing"), true);
        findPreference("in_app_billing").setEnabled(true);
        bindPreferenceSummaryToValue(findPreference("restore_in_app_billing"), true);
        findPreference("restore_in_app_billing").setEnabled(true);
        bindPreferenceSummaryToValue(findPreference("debug_mode"), true);
    }

    /**
     * Hands the location to a ReverseGeocodeTask together with this activity, which is a
     * CountryCallback; onCountryFound then works with the country code and the same location.
     */
    private void lookupTimezone(Location location) {
        try {
            ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask(this, location, this);
            reverseGeocodeTask.execute();
        } catch (NullPointerException ex) {
            // String.valueOf logs "null" for an exception without a message.
            FirebaseCrashlytics.getInstance().log(String.valueOf(ex.getMessage()));
        }
    }

    private static boolean isNotXLargeScreen(Context context) {
        return !isXLargeScreen(context);
    }

    /**
     * The masked size bits rise with screen size and extra-large is the largest bucket, so this is
     * true only for extra-large screens.
     */
    private static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null here; a Boolean from bindPreferenceSummaryToValue becomes
            // "true" or "false".
            String stringValue = value.toString();

            // Only list and ringtone preferences get a summary; any other type, such as the
            // switches here, is accepted and its summary is left alone.
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 for a value not among the entry values, and the
                // summary is then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display
                // value using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    // Parses the stored value as a content uri and asks RingtoneManager for its
                    // ringtone, whose title becomes the summary.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                // Other preference types accept the value without any summary change.
                return true;
            }
            return true;
        }
    };

    /**
     * Uses the static activity and context captured in onCreate, so it only works after an
     * instance of this activity has been created; when the permission is already granted, no
     * request is made and the result handler runs at once with the grant.
     */
    private static void requestPermission(String permission, int requestCode) {
        // Checked against appContext, which onCreate sets; when the permission is missing the
        // system dialog's answer comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        } else {
            // Calls the handler directly with a grant, so an earlier grant still starts the
            // location fix.
            activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Holds the same items and listeners as initPreferences and is used by the extra-large header
     * layout; isValidFragment lets only this fragment be created. It calls the outer static
     * helpers, so the activity's onCreate must have run first.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general_release);
            bindPreferenceSummaryToValue(findPreference("force_tz_db_update"), true);
            findPreference("force_tz_db_update").setEnabled(true);

            Log.i("Debug", "ULC 4 " + PreferencesHelper.isLocationServiceSetup(getActivity()));
            ((SwitchPreference) findPreference("location_service_setup"))
                    .setChecked(com.cyritro.countdown.PreferencesHelper.isLocationServiceSetup(getActivity()));

            // Unlike the single-pane listener, stores b in one call and asks for the permission
            // only when it is true; the effect is the same.
            findPreference("location_service_setup").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Context c = preference.getContext();
                    boolean b = (boolean) o;
                    setLocationServiceSetup(c, b);

                    if (b)
                        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0);

                    return true;
                }
            });
            findPreference("use_24_hour_clock").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Context c = preference.getContext();
                    boolean b = (boolean) o;
                    setUse24HourClock(c, b);

                    return true;
                }
            });
            findPreference("use_compact_view").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Context c = preference.getContext();
                    boolean b = (boolean) o;
                    setUseCompactView(c, b);

                    return true;
                }
            });

            bindPreferenceSummaryToValue(findPreference("in_app_billing"), true);
            findPreference("in_app_billing").setEnabled(true);
            bindPreferenceSummaryToValue(findPreference("restore_in_app_billing"), true);
            findPreference("restore_in_app_billing").setEnabled(true);
            bindPreferenceSummaryToValue(findPreference("debug_mode"), true);
        }
    }

    /**
     * Maps the geocoded country and coordinates to a place from PlaceDatabase and stores that
     * place's id as the user location.
     */
    @Override
    public void onCountryFound(String countryCode, Location location) {
        // A one-element array holding -1, meaning no place found yet.
        Integer placeId[] = {-1};
        // A null or empty country code means the geocode failed and the stored location stays
        // unchanged.
        if (countryCode != null && !countryCode.equals("")) {
            // findNearby takes longitude before latitude.
            PlaceDistanceList distList = PlaceDatabase.getInstance().findNearby(countryCode, location.getLongitude(), location.getLatitude());
            // An empty list leaves the stored location unchanged; otherwise the first entry's
            // place id is used.
            if (distList.size() > 0) {
                placeId[0] = distList.get(0).getPlace().getId();
                if (placeId[0] != -1) {
                    // Checks the setting again, so a result arriving after the switch was turned
                    // off is not stored.
                    if (PreferencesHelper.isLocationServiceSetup(this)) {
                        PreferencesHelper.setUserLocation(this, placeId[0]);
                    }
                }
            }
        }
    }

    /**
     * Set to the newest instance in onCreate; static so the static helpers and
     * GeneralPreferenceFragment can reach it.
     */
    private static Activity activity;
    private static Context appContext;

    /**
     * The location request of the last grant; a new grant and onDestroy stop it.
     */
    private SmartLocation.LocationControl defaultLocationClient;

    /**
     * Starts a ForceDownloadTask on the preference's context; returning true marks the click as
     * handled.
     */
    private static boolean forceTimezoneDbUpdate(Preference preference) {
        Log.v("TADAPP_COUNTDOWN", "Option 'Force Timezone Database download'");
        (new ForceDownloadTask(preference.getContext())).execute();
        return true;
    }

    /**
     * Opens UpgradeAppActivity from the preference's context and consumes the click.
     */
    private static boolean upgradeApp(Preference preference) {
        Log.v("TADAPP_COUNTDOWN", "Option 'Upgrade'");
        Intent intent = new Intent(preference.getContext(), UpgradeAppActivity.class);
        preference.getContext().startActivity(intent);
        return true;
    }

    /**
     * Opens RestorePurchaseAppActivity in the same way.
     */
    private static boolean restorePurchase(Preference preference) {
        Log.v("TADAPP_COUNTDOWN", "Option 'Restore Upgrade'");
        Intent intent = new Intent(preference.getContext(), RestorePurchaseAppActivity.class);
        preference.getContext().startActivity(intent);
        return true;
    }

    private static boolean openDebugMode(Preference preference) {
        Log.v("TADAPP_COUNTDOWN", "Option 'Debug Mode'");
        Context context = preference.getContext();
        Intent intent = new Intent(context, DebugActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the preference's context is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Writes the switch state to countdownprefs; onRequestPermissionsResult writes it through
     * PreferencesHelper instead.
     */
    private static void setLocationServiceSetup(Context c, boolean value) {
        final SharedPreferences.Editor editor = c.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("location_service_setup", value);
        editor.apply();
    }

    /**
     * Dispatches clicks by preference key; an unknown key is logged and false is returned, so the
     * click is not consumed.
     */
    private static Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String keyVal = preference.getKey();
            if ("force_tz_db_update".equals(keyVal))
                return forceTimezoneDbUpdate(preference);
            else if ("in_app_billing".equals(keyVal))
                return upgradeApp(preference);
            else if ("restore_in_app_billing".equals(keyVal))
                return restorePurchase(preference);
            else if ("debug_mode".equals(keyVal))
                return openDebugMode(preference);

            Log.w("TADAPP_COUNTDOWN", String.format("No handler for preference key '%s'", keyVal));
            return false;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #preferenceChangeListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference, boolean isClickPreference) {
        // Every call in this class passes isClickPreference as true, so each one takes the early
        // return below.
        Log.d("TADAPP_COUNTDOWN", "bindPreferenceSummaryToValue()");

        // If this is a click preference, set the click listener instead
        if (isClickPreference) {
            // Click preferences get only the click listener, with no change listener and no
            // initial summary.
            preference.setOnPreferenceClickListener(preferenceClickListener);
            // On the other path, the stored boolean, read with a default of true, would be fed to
            // preferenceChangeListener once right away.
            return;
        }

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        preferenceChangeListener.onPreferenceChange(preference, appContext
                .getSharedPreferences("countdownprefs", Context.MODE_PRIVATE)
                .getBoolean(preference.getKey(), true));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any fragment name other than GeneralPreferenceFragment is refused.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Smaller screens load no headers, so initPreferences shows the list directly.
        if (isNotXLargeScreen(this))
            return;

        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static fields must be set before requestPermission or bindPreferenceSummaryToValue
        // run.
        appContext = this;
        activity = this;
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane only on extra-large screens.
        return isXLargeScreen(this) && !isNotXLargeScreen(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Walks three parents up from the list view to reach the framework layout's LinearLayout;
        // if that nesting has another shape, the cast throws ClassCastException.
        final LinearLayout layout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        final Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, layout, false);
        // Index 0 puts the toolbar above the list; its navigation button closes the screen.
        layout.addView(toolbar, 0);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Runs after the toolbar is added, on the fully created activity.
        initPreferences();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending location fix so none arrives after the screen is gone.
        if (defaultLocationClient != null)
            defaultLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty result array means the request was cancelled; that case is handled as a
                // denial and turns the setting off.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesHelper.setLocationServiceSetup(this, true);

                    // Any earlier request is stopped first, so at most one is running.
                    if (defaultLocationClient != null)
                        defaultLocationClient.stop();
                    defaultLocationClient = SmartLocation.with(this).location();
                    // oneFix asks for a single location update instead of continuous tracking.
                    defaultLocationClient.oneFix();
                    defaultLocationClient.start(
                            location -> {
                                // A null location is ignored, and nothing is looked up or stored.
                                if (location != null) lookupTimezone(location);
                            }
                    );
                } else {
                    PreferencesHelper.setLocationServiceSetup(this, false);
                }

                Log.i("Debug", "ULC 2 " + PreferencesHelper.isLocationServiceSetup(this));
                return;
            }
        }
    }
}
