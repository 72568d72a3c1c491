/*
 * Opens the feedback form in a WebView when online, with the same version and database parameters
 * as the FAQ screen plus the Android release and the paid-user flag; offline it shows the
 * no-connection layout. Unlike the FAQ screen, the layout and JavaScript setup sit outside the
 * try, so only the loading part has its exceptions swallowed.
 */
package com.cyritro.countdown.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.place.PlaceDatabase;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.util.CountdownHelper;

public class SupportFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_form);
        WebView webView = findViewById(R.id.webkit);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        try {
            if (CountdownHelper.isNetworkConnected(this)) {
                // Keeps the form's link navigation inside this WebView.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView window, String url) {
                        window.loadUrl(url);
                        return true;
                    }
                });

                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                PlaceDatabase db = PlaceDatabase.getInstance();
                // The boolean is joined into the string as "true" or "false", so basic_upgrade
                // reads like "basic_upgrade=true".
                webView.loadUrl("https://www.countdown-app.example/android/feedback.php?program=com.cyritro.android.countdown&version="
                        + version + "-" + versionCode + "&db_place=" + Integer.toString(db.getRecordCount())
                        + "&db_timezone=" + Integer.toString(db.getDatasetCount())
                        + "&android_version=" + Build.VERSION.RELEASE
                        + "&basic_upgrade=" + PreferencesHelper.isPaidUser(this) + "&");
            } else {
                // Offline, the WebView is hidden and the no-connection view fills
                // formActivityContainer.
                webView.setVisibility(View.GONE);
                RelativeLayout container = findViewById(R.id.formActivityContainer);
                container.addView(
                        LayoutInflater.from(this).inflate(
                                R.layout.layout_no_internet_connection,
                                container,
                                false),
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
        catch (Exception e) {
            // ignore exceptions
        }
    }
}
