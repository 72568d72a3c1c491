/*
 * Shared base for both widget providers: loads an event by id for rendering and removes a widget's
 * table row when Android deletes that widget.
 */
package com.cyritro.countdown.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.Cursor;

import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;

public abstract class CountDownWidgetBase extends AppWidgetProvider {	
	/**
	 * Returns the event built from the first row for id, or null when the query returns no cursor
	 * or no rows; the cursor is closed in both cases.
	 */
	public static Countdown loadEvent(Context context, long id) {
		Countdown c = null;
		Cursor event = context.getContentResolver().query(EventContract.getContentUriWithId(id), null, null, null, null);
		if(event != null && event.moveToFirst()) {
			c = new Countdown(event);
			event.close();
		} else if(event != null) {
			event.close();
		}
		return c;
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
   		// Remove deleted widgets from the database
   		for(int widgetId : appWidgetIds) {
   			// One delete per removed widget id, by its row URI.
   			context.getContentResolver().delete(WidgetContract.getContentUriWithId(widgetId), null, null);
   		}
	}
}
