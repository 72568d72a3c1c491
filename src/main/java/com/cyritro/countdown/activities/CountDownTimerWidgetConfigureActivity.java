/*
 * Configures a newly placed countdown widget. It reads the widget id from the launching intent,
 * enforces the widget limit and lets the user pick a countdown from the list fragment. The
 * fragment calls onItemSelected with the chosen countdown id. That method stores a row linking the
 * widget to the countdown, records a tracking call and returns RESULT_OK with the widget id.
 * Leaving through cancel or the limit dialog finishes without setting a result.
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.cyritro.countdown.AppPreferences;
import com.cyritro.countdown.CountdownApplication;
import com.cyritro.countdown.R;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.data.CountdownEvent;
import com.cyritro.countdown.data.CountdownValues;
import com.cyritro.countdown.fragments.CountdownWidgetRecyclerViewFragment;
import com.cyritro.countdown.themes.EventType;
import com.cyritro.countdown.themes.EventTypeManager;
import com.cyritro.countdown.widget.CountDownTimerWidget;
import com.cyritro.countdown.widget.CountDownTimerWidgetSmall;

/**
 * The configuration screen for the countdown widgets.
 */
public class CountDownTimerWidgetConfigureActivity extends AppCompatActivity implements
        CountdownWidgetRecyclerViewFragment.WidgetCallbacks {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no widget id, which makes onCreate finish
     * at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private Button cancelButton;

    /**
     * Count above which the limit dialog shows: with 3 counted widgets, 3 > 2 shows it; with 2 it
     * does not.
     */
    final int maxWidgetCount = 2;


    /**
     * Saves selected countdown to database as a new widget data entry.
     *
     * @param id Countdown id.
     */
    @Override
    public void onItemSelected(Long id) {
        // The countdown row is read only to get its theme for tracking, and it is assumed to
        // exist.
        Cursor cursor
                = this.getContentResolver()
                .query(CountdownContract.Events.buildEventUri(id), null, null, null, null);

        cursor.moveToFirst();
        CountdownEvent countdownEvent = new CountdownEvent(cursor);
        cursor.close();

        CountdownValues countdownValues = new CountdownValues();
        countdownValues.setWidgetId(appWidgetId);
        countdownValues.setCountdownId(id);

        // Links this widget id to the chosen countdown through the widgets provider.
        ContentValues cv = countdownValues.toContentValues();

        this.getContentResolver().insert(CountdownContract.WidgetsProvider.CONTENT_URI, cv);

        EventType eventType = EventTypeManager.getInstance().getEventType(countdownEvent.getThemeId());

        CountdownApplication countdownApplication = (CountdownApplication) this.getApplication();
        countdownApplication.trackWidgetCreated(
                getApplicationContext().getResources().getString(eventType.getNameRes()),
                String.valueOf(countdownEvent.getThemeId())
        );

        // RESULT_OK carrying the widget id tells the host that configuration finished, so the
        // widget is kept.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /**
     * Setup activity, set view, initialize widget and cancel button.
     * @param savedInstanceState the activity's previously frozen state, if there was one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_countdown_list_widget);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Without a widget id there is nothing to configure, so the activity ends before any views
        // are set up.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the default RESULT_CANCELED, so the host does
                // not keep the widget.
                CountDownTimerWidgetConfigureActivity.this.finish();
            }
        });

        // Unless the limit is lifted, only a limited number of placed widgets is allowed
        if (!AppPreferences.hasUnlimitedWidgets(this)) {
            // Counts placed widgets of both sizes, but only ids whose options hold a max height
            // value.
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = manager.getAppWidgetIds(
                    new ComponentName(this, CountDownTimerWidgetSmall.class)
            );

            int[] appWidgetIds2 = manager.getAppWidgetIds(
                    new ComponentName(this, CountDownTimerWidget.class)
            );

            int widgetCount = 0;

            for (int i : appWidgetIds) {
                if(manager.getAppWidgetOptions(i).get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null)
                    widgetCount++;
            }

            for (int i : appWidgetIds2) {
                if(manager.getAppWidgetOptions(i).get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null)
                    widgetCount++;
            }

            if (widgetCount > maxWidgetCount) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.limitReachedTitle);
                builder.setMessage(R.string.limitReachedDesc);

                builder.setPositiveButton(R.string.goToSettings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(getBaseContext(), SettingsActivity.class);
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settings);

                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CountDownTimerWidgetConfigureActivity.this.finish();
                    }
                });

                AlertDialog dialog = builder.create();
                // Not cancelable, so the user must choose settings or cancel. Settings opens in a
                // new task and leaves this screen open.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Called when the activity's options menu is first created.
     * @param menu The options menu in which you place your items.
     * @return true if you want the menu to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
