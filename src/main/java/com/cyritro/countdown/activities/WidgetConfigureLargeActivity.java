/*
 * Configures one widget instance of CountDownTimerWidget by linking it to a chosen countdown.
 * onCreate reads the widget id from the launch intent and finishes at once if it is missing. For
 * users who have not paid, it counts existing widgets of both sizes and, past the limit, shows a
 * blocking dialog that offers Settings or cancel. The event list fragment calls back
 * onEventSelected, which stores the widget-to-countdown link through the content provider, logs
 * the theme, and returns RESULT_OK with the widget id.
 */
package com.cyritro.countdown.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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

/**
 * The configuration screen for the {@link com.cyritro.countdown.widget.CountDownTimerWidget CountDownTimerWidget} AppWidget.
 */
public class WidgetConfigureLargeActivity extends AppCompatActivity implements WidgetEventListRecyclerViewFragment.EventSelectionListener {
    /**
     * Kept as a field but used only inside onCreate.
     */
    private Button cancelButton;
    /**
     * Stays invalid until read from the extras; onEventSelected writes it both into the stored
     * link and into the result intent.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public WidgetConfigureLargeActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_countdown_list_widget);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields the invalid id, which the next check handles.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes without calling setResult, so the host receives the activity's default
            // canceled result.
            finish();
            return;
        }

        cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with no result set, which also leaves the default canceled result.
                finish();
            }
        });

        // Paid users skip the limit check entirely.
        if(!PreferencesHelper.isPaidUser(this)) {
            int[] smallWidgetIds =  AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, CountDownTimerWidgetSmall.class));
            int[] largeWidgetIds =  AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, CountDownTimerWidget.class));

            // count the widgets of both sizes that report a maximum height

            int widgetCount = 0;
            for(int anId: smallWidgetIds) {
                Bundle options = AppWidgetManager.getInstance(this).getAppWidgetOptions(anId);
                // Only widgets whose options contain a max height are counted. For example, two
                // small and one large widget that all report one give a count of 3.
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

            // Three or more counted widgets trigger the dialog; two do not.
            if(widgetCount > 2 ) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.limitReachedTitle);
                alertDialogBuilder.setMessage(R.string.limitReachedDesc);
                alertDialogBuilder.setPositiveButton(R.string.goToSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent launchIntent = new Intent(getBaseContext(), SettingsActivity.class);
                        // The flag is added to the Settings intent; this configuration activity is
                        // not finished by this button.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes without a result, so the widget setup ends as canceled.
                        finish();
                    }
                });

                AlertDialog alert1 = alertDialogBuilder.create();
                // Not cancelable, so the user must choose one of the two buttons.
                alert1.setCancelable(false);
                alert1.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the default behavior and adds no items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onEventSelected(Long countdownId) {
        // Fetches the single countdown row for the selected id; the Countdown is built from the
        // cursor's current row before the cursor is closed.
        Cursor c = getContentResolver().query(CountdownContract.EventContract.withId(countdownId), null, null, null, null);
        c.moveToFirst();
        Countdown countdown = new Countdown(c);
        c.close();
        WidgetCountdown widgetCountdown = new WidgetCountdown();
        widgetCountdown.setWidgetId(widgetId);
        widgetCountdown.setCountdownId(countdownId);
        ContentValues values = widgetCountdown.toContentValues();

        // Stores the link between this widget id and the chosen countdown id.
        getContentResolver().insert(CountdownContract.WidgetContract.contentUri, values);

        // Looks up the theme by the countdown's theme id and logs the theme's name and that id.
        Theme theme = ThemeManager.getInstance().getTheme(countdown.getThemeId());

        ((CountdownApplication) getApplication()).logMessage(getApplicationContext().getResources().
                getString(theme.getNameResId()), String.valueOf(countdown.getThemeId()));

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Returns RESULT_OK with the widget id extra so the host keeps the new widget.
        setResult(RESULT_OK, resultValue);

        // Finishes only after setResult, so the result is delivered with this finish.
        finish();
    }
}
