/*
 * Hosts a CountdownDetailFragment for the event id passed in the launching intent, and asks for
 * storage permission on the fragment's behalf. The fragment calls requestStorageAccess, which
 * either calls onStorageGranted on it at once or asks for read and write storage access.
 * onRequestPermissionsResult then calls the stored fragment back when request code 1 is granted.
 */
package com.cyritro.countdown.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.cyritro.countdown.R;
import com.cyritro.countdown.fragments.CountdownDetailFragment;

/**
 * An activity representing a single Countdown detail screen.
 */
public class CountdownDetailActivity extends AppCompatActivity {
    /**
     * Both permissions are requested together, but only the write permission is checked before
     * asking.
     */
    private static String[] storagePermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private CountdownDetailFragment fragment;

    public void requestStorageAccess(CountdownDetailFragment detailFragment) {
        int permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored before any request so the asynchronous permission result can reach the same
        // fragment later.
        this.fragment = detailFragment;
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                this,
                storagePermissions,
                1
            );
        } else {
            fragment.onStorageGranted();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The id is forwarded under the same "event" key; -1 stands for a missing extra.
            arguments.putLong("event", getIntent().getLongExtra("event", -1L));
            CountdownDetailFragment fragment = new CountdownDetailFragment();
            fragment.setArguments(arguments);
            // Adds the fragment only on a fresh start; it is committed through the framework
            // fragment manager.
            getFragmentManager().beginTransaction().add(R.id.countdown_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityCompat.b(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 1 matches the request made in requestStorageAccess, and other codes are
            // ignored. A denial does not notify the fragment at all.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Guards against a result arriving when no fragment has been stored, for
                    // example after the activity has been recreated.
                    if (fragment != null) {
                        fragment.onStorageGranted();
                    }
                }
            }
        }
    }
}
