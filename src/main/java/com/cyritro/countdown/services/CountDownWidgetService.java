/*
 * Redraws every placed CountDownTimerWidget once a second. onStartCommand schedules a task that
 * calls refreshWidgets while the running flag, set in onCreate and cleared in onDestroy, is true.
 * refreshWidgets matches each widget ID against the widget table rows and passes the row's
 * countdown ID to CountDownTimerWidget.updateWidget.
 */
package com.cyritro.countdown.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.data.WidgetCountdown;
import com.cyritro.countdown.widget.CountDownTimerWidget;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownWidgetService extends Service {
    /**
     * Read on the scheduler thread, so a tick that fires after onDestroy does nothing.
     */
    private boolean running = false;
    private ScheduledExecutorService scheduler;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CountDownTimerWidget.class));

        // With no widgets placed no query is made, and while the lock screen restricts input
        // nothing is redrawn.
        if (appWidgetIds.length > 0) {
            KeyguardManager myKM = (KeyguardManager) getBaseContext().getSystemService(Context.KEYGUARD_SERVICE);
            if(!myKM.inKeyguardRestrictedInputMode()) {
                appWidgetManager = AppWidgetManager.getInstance(getBaseContext());

                for (int appWidgetId : appWidgetIds) {
                    // The whole table is queried once per widget ID, so three widgets and three
                    // rows give three queries and nine comparisons per tick.
                    Cursor cursor = getContentResolver().query(CountdownContract.WidgetContract.contentUri, null, null, null, null);


                    cursor.moveToFirst();
                    // The result of moveToFirst is ignored, and this count check keeps the
                    // do-while off an empty cursor.
                    if(cursor.getCount() > 0){
                        do {
                            WidgetCountdown record = new WidgetCountdown(cursor);
                            if(appWidgetId == record.getWidgetId()){
                                // An ID with no matching row is left as it is, and duplicate rows
                                // for one ID each trigger an update.
                                CountDownTimerWidget.updateWidget(getBaseContext(), appWidgetManager, appWidgetId, record.getCountdownId());
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }
            }


        }

    }

    @Override
    public void onCreate() {
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refresh the widgets once per second while the service is alive; a repeated start
        // replaces the earlier scheduler, and onDestroy shuts it down
        if (scheduler != null) {
            scheduler.shutdown();
        }
        // Initial delay 0 gives an immediate first refresh, and an exception escaping
        // refreshWidgets cancels every later run of this task.
        scheduler = Executors.newScheduledThreadPool(5);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    refreshWidgets();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);

        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again and restarting the ticks.
        return Service.START_STICKY;
    }
}
