/*
 * Binds a small home-screen countdown widget to one stored event. onCreate reads the widget id
 * from the launching intent and finishes at once if there is none. It then wires the cancel button
 * and, for users without the ad-free preference, counts the placed widgets of both widget
 * providers and shows a limit dialog when there are too many. When the list fragment reports a
 * chosen event through onItemSelected, the event is read from the content provider and a
 * widget-to-event row is inserted. The widget is then registered with the application, and the
 * activity finishes with a result carrying the widget id.
 */
package com.cyritro.countdown.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.cyritro.countdown.eventtypes.EventType;
import com.cyritro.countdown.eventtypes.EventTypeManager;
import com.cyritro.countdown.widget.CountDownTimerWidget;
import com.cyritro.countdown.widget.CountDownTimerWidgetSmall;

/**
 * The configuration screen for the {@link CountDownTimerWidgetSmall CountDownTimerWidgetSmall} AppWidget.
 */
public class CountDownTimerWidgetSmallConfigureActivity extends AppCompatActivity implements CountdownWidgetRecyclerViewFragment.WidgetCallbacks {
    /**
     * Id of the widget being configured, taken from the intent in onCreate and reused for both the
     * inserted widget row and the result intent.
     */
    int mAppWidgetId = 0;
    private Button cancelButton;


    /**
     * Compared with a strict greater-than, so three counted widgets bring up the limit dialog
     * while two do not.
     */
    final int maxWidgets = 2;

    @Override
    public void onItemSelected(final Long id) {
        int resultValue;

        ContentResolver resolver = this.getContentResolver();
        // Queries the single-event URI for the chosen id; only the first row of the cursor is used
        // to build the event.
        Uri uri = CountdownContract.Events.getEventUri(id);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // A null cursor or an empty result ends with RESULT_CANCELED, and no widget row is written
        // or registered.
        if (cursor != null && cursor.moveToFirst()) {
            CountdownEvent event = new CountdownEvent(cursor);
            cursor.close();

            CountdownValues widget = new CountdownValues();
            widget.setAppWidgetId(mAppWidgetId);
            widget.setEventId(id);

            // The row pairs mAppWidgetId with the event id, so the widget can later look up which
            // event it shows.
            ContentValues contentValues = widget.toContentValues();
            getContentResolver().insert(CountdownContract.WidgetsProvider.CONTENT_URI, contentValues);

            EventType type = EventTypeManager.getInstance().getEventType(event.getEventTypeId());

            CountdownApplication application = (CountdownApplication) getApplication();
            // The widget is registered under the localized name of the event's type, with the
            // numeric type id passed as a string.
            application.registerWidget(getApplicationContext().getResources().getString(type.getNameResource()), String.valueOf(event.getEventTypeId()));
            resultValue = RESULT_OK;
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            resultValue = RESULT_CANCELED;
        }

        // Both outcomes return EXTRA_APPWIDGET_ID, so the host can tell which widget the result
        // belongs to.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(resultValue, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_countdown_list_widget);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra falls back to INVALID_APPWIDGET_ID. If there are no extras at all,
            // the field keeps its initial 0, which equals INVALID_APPWIDGET_ID, so the check below
            // also catches that case.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing here without setResult leaves the activity's default canceled result.
            finish();
            return;
        }


        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel also finishes without setting a result, so the host sees the default
                // canceled outcome.
                finish();
            }
        });


        // The widget limit applies only while the ad-free preference is off.
        if (!AppPreferences.isAdFree(this)) {
            int appWidgetSmallIds[] = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(new ComponentName(this, CountDownTimerWidgetSmall.class));
            int appWidgetIds[] = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(new ComponentName(this, CountDownTimerWidget.class));

            int widgetCount = 0;

            // Only ids whose options bundle carries a maximum height are counted; the ids of both
            // widget classes add to one shared total.
            for (int id : appWidgetSmallIds) {
                Bundle options = AppWidgetManager.getInstance(this).getAppWidgetOptions(id);
                if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
                    widgetCount++;
                }
            }

            for (int id : appWidgetIds) {
                Bundle options = AppWidgetManager.getInstance(this).getAppWidgetOptions(id);
                if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
                    widgetCount++;
                }
            }

            if (widgetCount > maxWidgets) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(R.string.limitReachedTitle);
                alert.setMessage(R.string.limitReachedDesc);

                alert.setPositiveButton(R.string.goToSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dia, final int whichButton) {
                        // Opens settings in a new task and does not finish this activity, so the
                        // dialog stays up underneath.
                        Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                });

                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dia, final int whichButton) {
                        // Canceled.
                        finish();
                    }
                });

                AlertDialog dialog = alert.create();
                // Not cancelable, so the user must choose either settings or cancel; back and
                // outside taps do not close it.
                dialog.setCancelable(false);
                dialog.show();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

}
