/*
 * Configures one small widget instance by linking it to a chosen countdown. onCreate reads the
 * widget id from the launch intent and finishes if it is missing. It wires a cancel button and,
 * for users who have not paid, shows a blocking limit dialog when more than two widgets of either
 * size are counted. onEventSelected stores the widget-to-countdown link only when the countdown's
 * row is found, and it always finishes with the widget id plus either RESULT_OK or
 * RESULT_CANCELED.
 */
package com.cyritro.countdown.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyritro.countdown.CountdownApplication;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.WidgetCountdown;
import com.cyritro.countdown.fragments.WidgetEventListRecyclerViewFragment;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;
import com.cyritro.countdown.widget.CountDownTimerWidget;
import com.cyritro.countdown.widget.CountDownTimerWidgetSmall;

public class WidgetConfigureSmallActivity extends AppCompatActivity implements WidgetEventListRecyclerViewFragment.EventSelectionListener {
    /**
     * Stays invalid until read from the extras; it is written into both the stored link and the
     * result intent.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_countdown_list_widget);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes with no result set, so the host receives the default canceled result.
            finish();
            return;
        }

        Button cancelButton = findViewById(R.id.buttonCancel);
        // Cancel finishes without a result, leaving the setup canceled.
        cancelButton.setOnClickListener(v -> finish());

        // The widget limit applies only to users who have not paid.
        if(!PreferencesHelper.isPaidUser(this)) {
            int[] smallWidgetIds =  AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, CountDownTimerWidgetSmall.class));
            int[] largeWidgetIds =  AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, CountDownTimerWidget.class));

            // count the widgets of both sizes that report a maximum height

            int widgetCount = 0;
            for(int anId: smallWidgetIds) {
                Bundle options = AppWidgetManager.getInstance(this).getAppWidgetOptions(anId);
                // Counts only widgets whose options contain a max height. Two small widgets plus
                // one large widget that all report one give 3.
                if(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
                    widgetCount++;
                }
            }
            for(int anId: largeWidgetIds) {
                Bundle options = AppWidgetManager.getInstance(this).getAppWidgetOptions(anId);
                if(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
                    widgetCount++;
                }
            }

            // A count of 3 or more shows the dialog; 2 does not.
            if(widgetCount > 2 ) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.limitReachedTitle);
                alertDialogBuilder.setMessage(R.string.limitReachedDesc);
                alertDialogBuilder.setPositiveButton(R.string.goToSettings, (dialog, which) -> {

                    Intent launchIntent = new Intent(getBaseContext(), SettingsActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This activity is not finished here, so it stays open beneath Settings.
                    startActivity(launchIntent);
                });
                // Cancel finishes without setting a result, so the setup ends canceled.
                alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> finish());

                AlertDialog alert1 = alertDialogBuilder.create();
                // Blocks back and outside taps, so the user must pick a button.
                alert1.setCancelable(false);
                alert1.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onEventSelected(Long countdownId) {

        Cursor c = getContentResolver().query(CountdownContract.EventContract.withId(countdownId),
                null, null, null, null);

        // Stays canceled unless a countdown row is found and linked below.
        int result = RESULT_CANCELED;
        // A null cursor or an empty result skips the insert and leaves the result canceled.
        if (c != null && c.moveToFirst()) {
            Countdown countdown = new Countdown(c);
            // Closed right after the Countdown is built from the row, before the insert.
            c.close();
            WidgetCountdown widgetCountdown = new WidgetCountdown();
            widgetCountdown.setWidgetId(widgetId);
            widgetCountdown.setCountdownId(countdownId);
            ContentValues values = widgetCountdown.toContentValues();

            getContentResolver().insert(CountdownContract.WidgetContract.contentUri, values);

            Theme theme = ThemeManager.getInstance().getTheme(countdown.getThemeId());

            ((CountdownApplication) getApplication()).logMessage(getApplicationContext().getResources().
                    getString(theme.getNameResId()), String.valueOf(countdown.getThemeId()));

            result = RESULT_OK;

        } else if (c != null) {
            // An empty cursor is still closed before the canceled result is returned.
            c.close();
        }
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget id extra is sent with both RESULT_OK and RESULT_CANCELED.
        setResult(result, resultValue);
        finish();
    }


}
