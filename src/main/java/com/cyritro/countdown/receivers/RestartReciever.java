/*
 * On any broadcast, fetches the AppWidgetManager for the context, discards it and does nothing
 * else.
 */
package com.cyritro.countdown.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager.getInstance(context);
    }
}
