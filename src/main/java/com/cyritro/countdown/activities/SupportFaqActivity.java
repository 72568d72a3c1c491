/*
 * Shows the support FAQ page in a WebView when the device is online and sends the app version and
 * the place database counts as query parameters. When offline it hides the WebView and fills the
 * container with a no-connection layout. Any exception during this setup is swallowed, which
 * leaves whatever was built up to that point.
 */
package com.cyritro.countdown.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.place.PlaceDatabase;

import com.cyritro.countdown.R;
import com.cyritro.countdown.util.CountdownHelper;

public class SupportFaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_support_faq);
            WebView webView = findViewById(R.id.webkit);
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(true);
            }

            if (CountdownHelper.isNetworkConnected(this)) {
                // Links that are followed open inside the same WebView instead of being passed to
                // another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView window, String url) {
                        window.loadUrl(url);
                        return true;
                    }
                });

                // The version parameter joins name and code with a hyphen, so versionName "2.1"
                // and versionCode 21 give "2.1-21".
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                PlaceDatabase db = PlaceDatabase.getInstance();
                // db_place carries the place record count and db_timezone the dataset count.
                webView.loadUrl("https://www.countdown-app.example/android/countdown/support-app?program=com.cyritro.android.countdown&version=" + version + "-" + versionCode + "&db_place=" + Integer.toString(db.getRecordCount()) + "&db_timezone=" + Integer.toString(db.getDatasetCount()) + "&");
            } else {
                webView.setVisibility(View.GONE);
                RelativeLayout container = findViewById(R.id.supportFaqContainer);
                // MATCH_PARENT makes the no-connection view fill the space the web page would use.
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
