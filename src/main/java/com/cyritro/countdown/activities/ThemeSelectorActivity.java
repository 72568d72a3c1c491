/*
 * Shows the available themes in a grid through ThemeAdapter and returns the chosen theme's id,
 * name and image uri when the user leaves with back or the home button. It records in
 * permissionGranted whether writing to external storage is allowed, and it forwards activity
 * results to the adapter.
 */
package com.cyritro.countdown.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.ThemeAdapter;

public class ThemeSelectorActivity extends AppCompatActivity {

    private ThemeAdapter themeAdapter;

    /**
     * Public and false until a grant is seen; set true below API 23, where there are no runtime
     * permissions, or when the permission is already held or granted.
     */
    public boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selector);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            permissionGranted = true;

        RecyclerView recyclerView = findViewById(R.id.theme_recycler_view);
        // The column count comes from an integer resource, so it can differ per configuration.
        int columnSpan = getResources().getInteger(R.integer.column_span_themes_layout);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, columnSpan);
        // The adapter gets the application context and this activity.
        themeAdapter = new ThemeAdapter(getApplicationContext(), this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(themeAdapter);
        recyclerView.setClickable(true);

        requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the adapter's current selection, even when nothing new was
        // picked.
        Intent intent = new Intent();
        intent.putExtra("theme_id", themeAdapter.getSelectedThemeId());
        intent.putExtra("theme_name", themeAdapter.getSelectedThemeName());
        intent.putExtra("theme_image", themeAdapter.getPhotoUri());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home button behaves like back, so it also returns the selection.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (themeAdapter != null){
            // The adapter gets every result and decides by request code; the null check covers a
            // result that arrives before onCreate has built it.
            themeAdapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the request code used by requestStoragePermission; an empty result array,
            // from a cancelled request, counts as not granted.
            case 123:
                // the result list is empty when the request was cancelled
                permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void requestStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer comes in onRequestPermissionsResult, and permissionGranted stays
                // false until then.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            } else
                permissionGranted = true;
        }
    }
}
