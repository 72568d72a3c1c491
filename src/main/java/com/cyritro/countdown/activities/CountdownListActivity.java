/*
 * Main list of countdowns. onCreate checks Play services, picks the ad or no-ad layout from the
 * ad-free preference, jumps straight to the detail screen when launched from a widget, and asks
 * for fine location. Location fixes come from SmartLocation, both after the permission is granted
 * and on every resume while location is enabled. Each fix goes to findNearestCity, which runs
 * NearestCityTask with this activity as its LocationCityListener, and onLocationResolved saves the
 * nearest city id. Menu items start other screens, and onPause schedules the refresh job.
 */
package com.cyritro.countdown.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyritro.countdown.AppPreferences;
import com.cyritro.countdown.R;
import com.cyritro.countdown.fragments.CountdownRecyclerViewFragment;
import com.cyritro.countdown.jobs.JobUtils;
import com.cyritro.countdown.jobs.RefreshJob;
import com.cyritro.countdown.listeners.LocationCityListener;
import com.cyritro.countdown.tasks.NearestCityTask;
import com.cyritro.countdown.utils.AdRequestFactory;
import com.cyritro.countdown.utils.EventHelper;
import com.cyritro.services.api.client.data.CityService;
import com.cyritro.services.api.client.models.responses.NearestCityResponse;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * An activity representing a list of Countdowns.
 */
public class CountdownListActivity extends AppCompatActivity implements LocationCityListener, CountdownRecyclerViewFragment.ItemCallbacks {

    /**
     * Read by onCreateOptionsMenu each time the menu is built, to show or hide the sort-order
     * item.
     */
    private boolean sortOrderVisible = true;
    private FirebaseAnalytics analytics;


    /**
     * Records which layout onCreate chose, so onResume can detect that ad-free was turned on
     * afterwards and remove the ad view.
     */
    private boolean adFree;

    @Override
    public void onItemLongClick(final Long id, final View sourceView) {
        Intent intent = new Intent(this, CountdownDetailActivity.class);
        intent.putExtra("event", id);
        startActivity(intent);
    }

    @Override
    public void onLocationResolved(final String latLon, final Location location) {
        // -1 means no city was found; a null or empty latLon leaves it unchanged, and nothing is
        // saved.
        Integer nearestCityId = Integer.valueOf(-1);

        if ((latLon == null) || latLon.equals("")) {

        } else {
            NearestCityResponse latTimeResultResponse = CityService.getInstance().findNearestCities(latLon, location.getLongitude(), location.getLatitude());
            // The first entry of the response is taken as the nearest city; a count of 0 leaves
            // the id at -1, so nothing is saved.
            if (latTimeResultResponse.getCount() > 0) {
                nearestCityId = latTimeResultResponse.get(0).getCity().getId();
                // Saved only while the location preference is still on, so a lookup that finishes
                // after the user has turned location off is dropped.
                if ((nearestCityId != -1) && AppPreferences.isLocationEnabled(this)) {
                    AppPreferences.saveNearestCityId(this, nearestCityId);
                }
            }
        }
    }

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public void setSortOrderVisible(boolean flag) {
        // The menu is rebuilt through onCreateOptionsMenu, which reads sortOrderVisible.
        invalidateOptionsMenu();
        sortOrderVisible = flag;
    }

    protected void removeViewById(int id) {
        //remove a view programmatically
        View view = getWindow().getDecorView().findViewById(id);

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            parent.invalidate();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Any exception during setup is printed and the remaining steps are skipped; for example,
        // a failed ad load means no widget jump and no location request.
        try {

            super.onCreate(savedInstanceState);

            checkPlayServices();

            analytics = FirebaseAnalytics.getInstance(this);

            setTitle(getResources().getString(R.string.countdown_list_title));
            if (!AppPreferences.isAdFree(this)) {
                setContentView(R.layout.activity_countdown_list_ads);

                AdView adview;
                adview = (AdView) findViewById(R.id.adView);

                adview.loadAd(AdRequestFactory.createAdRequest(this));
                adFree = false;
            } else {
                setContentView(R.layout.activity_countdown_list_no_ads);
                adFree = true;
            }

            // Widget launches pass the event id as "cid"; -1 is used when it is absent.
            if (getIntent().getBooleanExtra("openFromWidget", false)) {
                onItemLongClick(Long.valueOf(getIntent().getLongExtra("cid", -1L)), null);
            }


            requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findNearestCity(Location location) {
        // A NullPointerException while creating or starting the task is logged through Crashlytics
        // with its message instead of crashing the activity.
        try {
            new NearestCityTask(this, location, this).execute();
        } catch (NullPointerException ex) {
            Crashlytics.a(ex.getLocalizedMessage());
        }
    }


    /**
     * Shared between the request in onCreate and the switch in onRequestPermissionsResult.
     */
    public final static int LOCATION_REQUEST_CODE = 0;

    private void requestPermissionIfNeeded(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The request is made only when the permission is missing and the system does not ask
            // for a rationale. When a rationale is expected, nothing is requested and nothing is
            // shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    private void checkPlayServices() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Only these three states show the Play services error dialog, with request code 1;
        // success and every other code pass silently.
        switch (code) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this, 1);
                dialog.show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.action_sort_order).setVisible(sortOrderVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every handled item returns true from its open method to mark the click as consumed;
        // other ids fall through to super.
        switch (item.getItemId()) {
            case R.id.action_support_faq:
                return openSupportFaq();
            case R.id.action_support_form:
                return openSupportForm();
            case R.id.action_rate:
                return openRateApp();
            case R.id.action_sort_order:
                return openSortOrder();
            case R.id.action_settings:
                return openSettings();
            case R.id.action_about:
                return openAbout();
            case R.id.action_tad_apps:
                return openDeveloperApps();

        }

        return super.onOptionsItemSelected(item);
    }

    private boolean openDeveloperApps() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on a market: URI opens a store search; the app that handles it is chosen by
        // the system.
        intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
        startActivity(intent);
        return true;
    }

    private boolean openSortOrder() {
        Intent intent = new Intent(this, SortCountdownActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean openSupportFaq() {
        Intent intent = new Intent(this, SupportFaqActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean openSupportForm() {
        Intent intent = new Intent(this, SupportFormActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean openRateApp() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.countdown"));
        startActivity(intent);
        return true;
    }

    private boolean openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPause(){
        super.onPause();

        com.evernote.android.job.JobManager.create(this).addJobCreator(new RefreshJob());

        // Runs on every pause, after the job call above, so refresh work is rescheduled whenever
        // the list leaves the foreground.
        JobUtils.scheduleRefresh();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case CountdownListActivity.LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, the location preference is turned on and updates start right
                    // away instead of waiting for the next onResume.
                    EventHelper.setLocationEnabled(this, true);
                    SmartLocation.with(this)
                        .location()
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                // Null fixes are skipped, so findNearestCity only ever receives a
                                // real location.
                                if (location != null) {
                                    findNearestCity(location);
                                }
                            }
                        });
                } else {
                    // A denial or a cancelled dialog, which gives empty result arrays, turns the
                    // location preference off.
                    EventHelper.setLocationEnabled(this, false);
                }
                Log.i("Debug", "ULC 2 " + AppPreferences.isLocationEnabled(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only when ad-free was switched on after onCreate picked the ad layout. adFree is
        // not updated afterwards, so later resumes call removeViewById again, which is then a
        // no-op.
        if (AppPreferences.isAdFree(this) && !adFree) {
            removeViewById(R.id.adView);
        }

        //get gps
        if (AppPreferences.isLocationEnabled(this)) {
            SmartLocation.with(this)
                .location()
                .oneFix()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if (location != null) {
                            findNearestCity(location);
                        }
                    }
                });
        }
    }
}
