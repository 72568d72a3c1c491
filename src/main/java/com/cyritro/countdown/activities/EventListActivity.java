/*
 * Shows the main list of countdown events in a grid and opens the other screens. Rows come from a
 * CursorLoader that onResume starts. onLoadFinished hands the cursor to the adapter, shows or
 * hides the empty view, and sets sortMenuVisible, which onCreateOptionsMenu reads after
 * invalidateOptionsMenu. A location fix comes from the permission result or from onResume and goes
 * to lookupLocation; its reverse-geocode task calls back onCountryFound, which stores the nearest
 * city id. Ads load only when the app is not upgraded, and onPause schedules the background
 * countdown job.
 */
package com.cyritro.countdown.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.place.PlaceDatabase;
import app.places.PlaceDistanceList;
import app.ui.VisibilityHelper;

import com.evernote.android.job.JobManager;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.EventCursorAdapter2;
import com.cyritro.countdown.callback.CountryCallback;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.jobs.CountdownScheduler;
import com.cyritro.countdown.jobs.StartServiceJob;
import com.cyritro.countdown.task.ReverseGeocodeTask;
import com.cyritro.countdown.util.AdRequestFactory;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents the view for the main/initial screen of the application.
 */
public class EventListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, CountryCallback {

    /**
     * Only onLoadFinished gives it a cursor and only onLoaderReset clears it, so before the first
     * load it has no cursor.
     */
    private EventCursorAdapter2 adapter;
    /**
     * onLoadFinished makes this visible when the adapter reports zero items.
     */
    private RelativeLayout emptyView;
    /**
     * Starts true, so the sort item shows before the first load finishes; it changes only through
     * setSortMenuVisible.
     */
    private boolean sortMenuVisible = true;
    /**
     * The pending location fix; a new request or onPause stops it, and onResume asks again.
     */
    private SmartLocation.LocationControl locationProvider;
    /**
     * One creator for the whole process, so each pause replaces it rather than adding another.
     */
    private static final StartServiceJob JOB_CREATOR = new StartServiceJob();

    public EventListActivity() {
        ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    }

    private void checkPlayServices() {
        // A dialog appears only for the missing, update-required and disabled results; any other
        // result that is not success passes without a dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        // If the result code is not success represent a dialog
        if (
                resultCode == ConnectionResult.SERVICE_MISSING ||
                        resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                        resultCode == ConnectionResult.SERVICE_DISABLED
        ) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1).show();
        }
    }

    private void lookupLocation(Location location) {
        try {
            // This activity is passed both as the context and as the CountryCallback, so the
            // geocoding result comes back through onCountryFound.
            ReverseGeocodeTask task = new ReverseGeocodeTask(this, location, this);
            task.execute();
        } catch (NullPointerException e) {
            // A NullPointerException thrown while building or starting the task is logged to
            // Crashlytics ("null" when it has no message), and the screen keeps running.
            FirebaseCrashlytics.getInstance().log(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Opens the about screen.
     *
     * @return Indicates if the about activity have been opened.
     */
    private boolean openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);

        // Every open helper returns true, so onOptionsItemSelected reports the menu event as
        // handled.
        return true;
    }

    /**
     * Opens the store page of this app for rating.
     *
     * @return Indicates if the store page have been opened.
     */
    private boolean openRateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.countdown"));
        startActivity(intent);

        return true;
    }

    /**
     * Opens the store search for the publisher's apps.
     *
     * @return If the publisher search have been opened
     */
    private boolean openDeveloperApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:Example Apps"));
        startActivity(intent);

        return true;
    }

    /**
     * Open the settings activity
     *
     * @return If the activity opened
     */
    private boolean openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

        return true;
    }

    /**
     * Open the sort order activity
     *
     * @return If the activity opened
     */
    private boolean openSortOrder() {
        Intent intent = new Intent(this, SortCountdownActivity.class);
        startActivity(intent);

        return true;
    }

    /**
     * Open the support FAQ activity
     *
     * @return If the activity opened
     */
    private boolean openSupportFaq() {
        Intent intent = new Intent(this, SupportFaqActivity.class);
        startActivity(intent);

        return true;
    }
    /**
     * Open the support form activity
     *
     * @return If the activity opened
     */
    private boolean openSupportForm() {
        Intent intent = new Intent(this, SupportFormActivity.class);
        startActivity(intent);

        return true;
    }

    private void requestPermission(String permission, int requestCode) {
        // The request is made only when the permission is not yet granted and the platform says no
        // rationale is due; otherwise the method returns without a prompt. The answer arrives in
        // onRequestPermissionsResult with the same requestCode.
        if( ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ){
            if( !ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ){
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    private void removeAdView() {
        // Check for existing banner and delete it
        View mAdViewBanner = getWindow()
                .getDecorView()
                .findViewById(R.id.adView);

        // When no banner is found nothing happens; otherwise the banner is detached from its
        // parent and is no longer laid out or drawn.
        if (mAdViewBanner != null) {
            ViewGroup parent = (ViewGroup) mAdViewBanner.getParent();
            parent.removeView(mAdViewBanner);
            parent.invalidate();
        }
    }

    /**
     * Change the visibility of the menu items
     *
     * @param visible A flag that indicates if the menu should be visible or not.
     */
    private void setSortMenuVisible(boolean visible) {
        // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, and that call
        // applies the new flag.
        sortMenuVisible = visible;

        // Re-create menu
        invalidateOptionsMenu();
    }

    /**
     * Called when a previously created loader is being reset, making the data unavailable. This
     * callback removes any references to old data associated with the loader.
     *
     * @param loader The loader that is being reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing, so the list does
        // not read a cursor that is gone.
        adapter.swapCursor(null);
    }

    @Override
    public void onCountryFound(String countryCode, Location location) {
        // Stays -1 unless a nearest place is found; the check below also treats -1 as no city.
        Integer closestCityId = -1;

        // A null or empty country code skips the lookup and stores nothing.
        if (countryCode != null && !countryCode.equals("")) {
            // Longitude is passed before latitude. Only the first entry of the returned list is
            // used as the closest city.
            PlaceDistanceList list = PlaceDatabase.getInstance().findNearestPlaces(countryCode, location.getLongitude(), location.getLatitude());

            if (list.size() > 0) {
                closestCityId = list.get(0).getPlace().getId();

                if (closestCityId != -1) {
                    // The id is saved only while the location preference is on, so a fix that
                    // arrives after location was turned off does not change the stored city.
                    if (PreferencesHelper.isLocationEnabled(this)) {
                        PreferencesHelper.setClosestCityId(this, closestCityId);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("EXAMPLEAPP_COUNTDOWN", "onCreate()");

        // Display a dialog if Google Play services are not available
        checkPlayServices();

        // Change title
        setTitle(getResources().getString(R.string.countdown_list_title));

        setContentView(R.layout.activity_event_list);

        // The banner is in the layout in every case, but it gets an ad request only when the app
        // is not upgraded. onResume removes it once the app is upgraded.
        AdView baseAdview = findViewById(R.id.adView);

        // Load advertisement when the app is not upgraded
        if (!PreferencesHelper.isUpgraded(this)) {
            // Start ads
            MobileAds.initialize(this, initializationStatus -> Log.d("ADS IMPL ", initializationStatus.toString()));

            baseAdview.loadAd(AdRequestFactory.create(this));
        }

        /** Setup the recycler grid layout */
        final int colSpan = getResources().getInteger(R.integer.column_span_main_layout);
        // The column count comes from a resource, so it can differ between device configurations.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, colSpan);

        /** Get the empty view */
        emptyView = findViewById(R.id.emptyView);

        /** Setup the recycler view */
        RecyclerView rv = findViewById(R.id.countdowns_recycler_view);
        rv.setLayoutManager(gridLayoutManager);
        // Created with no cursor; the loader started in onResume supplies one through
        // onLoadFinished.
        adapter = new EventCursorAdapter2(this, null);
        rv.setAdapter(adapter);
        rv.setClickable(true);

        /** GET THE FAB AND SETUP TO OPEN THE COUNTDOWN EDIT FORM */
        FloatingActionButton fab = findViewById(R.id.floating_action_button);

        fab.setOnClickListener(v -> {
            // Limit entity objects
            if (!PreferencesHelper.isUpgraded(this)) {
                // Installs that are not upgraded are capped at 50 events. With 50 items the dialog
                // offers the settings screen and the edit screen does not open; with 49 the tap
                // goes on to EditEventActivity. Upgraded installs skip this check.
                if (adapter.getItemCount() >= 50) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
                    builder.setTitle(R.string.limitReachedTitle);
                    builder.setMessage(R.string.limitReachedDesc);
                    builder.setPositiveButton(R.string.goToSettings, (dialog, which) -> {
                        // Show settings and upgrade options
                        Intent intent = new Intent(EventListActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    });
                    // The negative button only dismisses the dialog.
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
                    builder.create().show();

                    return;
                }
            }

            // Add the event
            Intent intent = new Intent(EventListActivity.this, EditEventActivity.class);
            startActivity(intent);
        });

        /** OPEN FROM WIDGET */
        if (getIntent().getBooleanExtra("openFromWidget", false)) {
            // The event id is read from the "cid" extra and passed on as "event_id"; -1 marks a
            // missing id.
            long eventId = getIntent().getLongExtra("cid", -1L);

            if (eventId == -1L) {
                // Returning here also skips the location permission request at the end of onCreate
                // for this launch.
                return;
            }

            Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
            intent.putExtra("event_id", eventId);

            startActivity(intent);
        }

        // Need to ask user for the permission
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Change the sort menu visible state
        MenuItem sortOrderMenuItem = menu.findItem(R.id.action_sort_order);
        // The flag is set by onLoadFinished through setSortMenuVisible, so the sort item is hidden
        // whenever the list is empty.
        sortOrderMenuItem.setVisible(sortMenuVisible);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each helper returns true to mark the item as handled; item ids not listed here fall
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_about:
                return openAbout();
            case R.id.action_rate:
                return openRateApp();
            case R.id.action_tad_apps:
                return openDeveloperApps();
            case R.id.action_sort_order:
                return openSortOrder();
            case R.id.action_settings:
                return openSettings();
            case R.id.action_support_faq:
                return openSupportFaq();
            case R.id.action_support_form:
                return openSupportForm();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("EXAMPLEAPP_COUNTDOWN", "onPause()");

        if (locationProvider != null)
            locationProvider.stop();

        // StartServiceJob is added as a job creator before CountdownScheduler.schedule is called.
        // This runs on every pause, not only the first, so the same creator is removed first.
        JobManager jobManager = JobManager.create(this);
        jobManager.removeJobCreator(JOB_CREATOR);
        jobManager.addJobCreator(JOB_CREATOR);


        CountdownScheduler.schedule();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the fine-location request made in onCreate; other codes are
        // ignored.
        if (requestCode == 0) {
            // An empty result array, which the platform delivers when the request is cancelled,
            // counts as a denial and turns the preference off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PreferencesHelper.setLocationEnabled(this, true);

                if (locationProvider != null)
                    locationProvider.stop();
                locationProvider = SmartLocation.with(this).location();
                // oneFix makes the provider deliver a single location rather than keep tracking.
                locationProvider.oneFix();
                locationProvider.start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        // Null fixes are ignored, so geocoding never runs without a position.
                        if (location != null) {
                            lookupLocation(location);
                        }
                    }
                });
            } else {
                PreferencesHelper.setLocationEnabled(this, false);
            }

            Log.i("EXAMPLEAPP_COUNTDOWN", "ULC 2 " + PreferencesHelper.isLocationEnabled(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start the loader trough the loader manager
        LoaderManager.getInstance(this).initLoader(0, null, this);
        // On later resumes initLoader reuses the existing loader with id 0 rather than creating a
        // new one, and the loader delivers its current data to onLoadFinished.
        adapter.notifyDataSetChanged();

        // Because this is checked on every resume, an upgrade made on another screen removes the
        // banner when the user comes back.
        if (PreferencesHelper.isUpgraded(this)) {
            removeAdView();
        }

        // Start looking for location
        if (PreferencesHelper.isLocationEnabled(this)) {
            // While location is enabled, each resume asks for a new single fix, which keeps the
            // stored closest city current.
            if (locationProvider != null)
                locationProvider.stop();
            locationProvider = SmartLocation.with(this).location();
            locationProvider.oneFix();
            locationProvider.start(location -> {
                if (location != null) {
                    lookupLocation(location);
                }
            });
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Queries all columns of all events with no selection, sorted by the position column in
        // ascending order, and the grid shows rows in that order.
        return new CursorLoader(this, CountdownContract.EventContract.contentUri, null, null, null, "position ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();

        // Change the empty view to show when there is no items
        boolean hasItems = adapter.getItemCount() > 0;
        // With zero events the empty view shows and the sort menu item is hidden; with one or
        // more, both are reversed.
        emptyView.setVisibility(VisibilityHelper.toVisibility(!hasItems));

        // Change if sort menu is displayed
        setSortMenuVisible(hasItems);
    }
}
