/*
 * Renders one countdown event into each home-screen widget of this provider. onUpdate and
 * updateAllWidgets scan the widget table for the row whose widget id matches, then call
 * updateWidget with that row's event id. updateWidget loads the event, works out the remaining
 * time, picks a layout, and fills digits, a title bitmap, an image and a line-colour bitmap into
 * RemoteViews. pushWidgetUpdate then attaches the tap intent and hands the views to
 * AppWidgetManager. All methods are static and keep no state between calls.
 */
package com.cyritro.countdown.widget;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.cyritro.countdown.R;
import com.cyritro.countdown.activities.EventListActivity;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.WidgetContract;
import com.cyritro.countdown.data.WidgetCountdown;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;
import com.cyritro.countdown.util.CountdownHelper;

import app.timeutil.Duration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountDownTimerWidget extends CountDownWidgetBase {

	/**
	 * Builds a 900x120 strip filled with one colour; color is a colour resource id, resolved
	 * through getColorCompat, as updateWidget passes theme.getLineColorResId().
	 */
	public static Bitmap createColorBitmap(int color, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(900, 120, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(CountdownHelper.getColorCompat(context, color));
		return bitmap;
	}
	
	/**
	 * Draws the title into a 600x100 bitmap with the theme font loaded from assets by fontUrl; x =
	 * 300 is the horizontal middle, so centre-aligned lines sit in the middle. Fonts whose path
	 * contains "Lobster" get size 75, others 65.
	 */
	public static Bitmap createTitleBitmap(String title, Context context, String fontUrl) {
		Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		
 		Paint paint = new Paint();
 		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontUrl);
 		paint.setAntiAlias(true);
 		paint.setSubpixelText(true);
 		paint.setTypeface(tf);
 		paint.setStyle(Paint.Style.FILL);
 		paint.setColor(context.getResources().getColor(R.color.cdt_darker_black));
 		paint.setTextSize(fontUrl.contains("Lobster") ? 75 : 65);
 		paint.setTextAlign(Paint.Align.CENTER);
 		
 		// The first baseline at 70 of 100 px leaves room for ascent above it.
 		drawMultilineText(title, 300f, 70f, paint, canvas);

 		return bitmap;
	}

	/**
	 * Draws each line of str, split on "\n", centred at x; the first baseline is at firstBaseline.
	 * Lines past the bitmap height are clipped by the canvas.
	 */
	private static void drawMultilineText(String str, float x, float firstBaseline, Paint paint, Canvas canvas) {
		String[] lines = str.split("\n");
		float totalHeight;
		
		// Line height is ascent plus descent (ascent negated, as Paint reports it negative), plus
		// stroke width only for stroked styles; the FILL paint used here adds none.
		float descent = paint.descent();
		float ascent = -paint.ascent();
		totalHeight = ascent + descent;
		if(paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
			totalHeight += paint.getStrokeWidth();
		}

		// Lines are 20% of the line height apart. For example, ascent 60 and descent 15 give 75,
		// spacing 15, so line i sits at 70 + 90 * i.
		float lineSpacing = totalHeight * .2f;
		for (int i = 0; i < lines.length; ++i) {
			canvas.drawText(lines[i], x, firstBaseline + (totalHeight + lineSpacing) * i, paint);
		}
	}

	/**
	 * Refreshes every widget of this provider, outside Android's onUpdate cycle.
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, CountDownTimerWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if(appWidgetIds.length > 0) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);		
			if(!km.inKeyguardRestrictedInputMode()) { // Make sure we're not on the lockscreen
				appWidgetManager = AppWidgetManager.getInstance(context);
				for(int appWidgetId : appWidgetIds) {
					// The whole widget table is queried again for each widget id; every row with a
					// matching id triggers updateWidget, so duplicate rows update the same widget
					// more than once.
					Cursor cursor = context.getContentResolver().query(WidgetContract.CONTENT_URI, null, null, null, null);
					if(cursor != null && cursor.moveToFirst()) {
						do {
							WidgetCountdown w = new WidgetCountdown(cursor);
							if(appWidgetId == w.getWidgetId()) {
								updateWidget(context, appWidgetManager, appWidgetId, w.getCountdownId());
							}
						} while(cursor.moveToNext());
						// The cursor is closed on both branches, whether or not it had rows.
						cursor.close();
					} else if(cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * id is the event id from the widget row. An IOException from reading the custom image is
	 * logged, and the widget keeps its previous views because pushWidgetUpdate is never reached.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long id) {

		int layoutId;
		try {
			Countdown c = loadEvent(context, id);
	
			if(c == null) // The event has been deleted or is null
				return;

			Theme theme = ThemeManager.getInstance().getTheme(c.getThemeId());
			// The remaining time depends on the target time, the city, whether counting stops on
			// completion, and whether weeks are split out.
			Duration duration = CountdownHelper.getCountdownTime(c.getTargetTime(), c.getCityId(), c.isStopOnComplete(), c.isDisplayWeeks());
			long days = duration.getDays();
			long minutes = duration.getMinutes();
			long hours = duration.getHours();
			long seconds = duration.getSeconds();
			long weeks = 0;
	
			// Showing seconds takes precedence: countdown_widget whenever seconds are on.
			// Otherwise, the weeks layout if weeks are on, else the no-seconds layout. weeks is
			// read only for the weeks layout and stays 0 otherwise.
			if(!c.isDisplaySeconds()) {
				if(c.isDisplayWeeks()) {
					weeks = duration.getWeeks();
					layoutId = R.layout.countdown_widget_weeks;
				} else {
					layoutId = R.layout.countdown_widget_no_sec;
				}
			} else {
				layoutId = R.layout.countdown_widget;
			}
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);
			Configuration config = new Configuration();
			config.fontScale = 1;
	
			// One size, derived from the target time, is used for every digit field so they stay
			// uniform.
			float fontSizeDaysDigits = CountdownHelper.getDaysTextSize(c.getTargetTime());
			updateViews.setTextViewTextSize(R.id.textDays, TypedValue.COMPLEX_UNIT_DIP, fontSizeDaysDigits);
			updateViews.setTextViewTextSize(R.id.textHours, TypedValue.COMPLEX_UNIT_DIP, fontSizeDaysDigits);
			updateViews.setTextViewTextSize(R.id.textMinutes, TypedValue.COMPLEX_UNIT_DIP, fontSizeDaysDigits);
			updateViews.setTextViewTextSize(R.id.textSeconds, TypedValue.COMPLEX_UNIT_DIP, fontSizeDaysDigits);
	
			updateViews.setImageViewBitmap(R.id.cdtTitle, createTitleBitmap(c.getTitle(), context, theme.getFontPath()));
	
			// %02d pads to at least two digits: 5 becomes "05", while 123 stays "123".
			updateViews.setTextViewText(R.id.textDays, String.format(Locale.getDefault(), "%02d", days));
			updateViews.setTextViewText(R.id.textHours, String.format(Locale.getDefault(), "%02d", hours));
			updateViews.setTextViewText(R.id.textMinutes, String.format(Locale.getDefault(), "%02d", minutes));
	
			// Seconds take the theme's line colour; weeks and the other digits use the fixed
			// light-black colour.
			if(c.isDisplaySeconds()) {
				updateViews.setTextViewText(R.id.textSeconds, String.format(Locale.getDefault(), "%02d", seconds));
				updateViews.setTextColor(R.id.textSeconds, CountdownHelper.getColorCompat(context, theme.getLineColorResId()));
			}
			else if(c.isDisplayWeeks()) {
				updateViews.setTextViewText(R.id.textWeeks, String.format(Locale.getDefault(), "%02d", weeks));
				updateViews.setTextColor(R.id.textWeeks, CountdownHelper.getColorCompat(context, R.color.cdt_light_black));
				updateViews.setTextViewTextSize(R.id.textWeeks, TypedValue.COMPLEX_UNIT_DIP, fontSizeDaysDigits);
			}
	
			updateViews.setTextColor(R.id.textDays, CountdownHelper.getColorCompat(context, R.color.cdt_light_black));
			updateViews.setTextColor(R.id.textHours, CountdownHelper.getColorCompat(context, R.color.cdt_light_black));
			updateViews.setTextColor(R.id.textMinutes, CountdownHelper.getColorCompat(context, R.color.cdt_light_black));
	
			//Add custom image
			if(theme.getPriority() == 131) {
				final Uri imageUri = Uri.parse(c.getCustomImageUri());
				BitmapFactory.Options options = new BitmapFactory.Options();
	
				// inScaled false skips density scaling. inSampleSize 4 decodes at a quarter of
				// each side, e.g. 4000x3000 becomes 1000x750, keeping the bitmap small for
				// RemoteViews.
				options.inScaled = false;
				options.inSampleSize = 4;
				InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
				// A null stream leaves cdtImage unset, but the update still goes out.
				if(imageStream != null) {
					Bitmap imageBitmap = BitmapFactory.decodeStream(new BufferedInputStream(imageStream), null, options);
					imageStream.close();
					updateViews.setImageViewBitmap(R.id.cdtImage, imageBitmap);
				}
	
			} else {
				updateViews.setImageViewResource(R.id.cdtImage, theme.getBackgroundResId());
			}
	
			//Line Color
			updateViews.setImageViewBitmap(R.id.cdtLine, createColorBitmap(theme.getLineColorResId(), context));
	
			// Open the app when the widget is tapped
	
			pushWidgetUpdate(context, appWidgetManager, c, appWidgetId, updateViews);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tap opens EventListActivity with the event id, widget id and openFromWidget flag as
	 * extras.
	 */
	public static void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager, Countdown c, int appWidgetId, RemoteViews remoteViews) {
		try {
			Intent intent = new Intent(context, EventListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle extras = new Bundle();
			extras.putLong("cid", c.getId());
			extras.putInt("wid", appWidgetId);
			extras.putBoolean("openFromWidget", true);
			intent.putExtras(extras);
			// Every widget uses request code 1, and extras do not make PendingIntents distinct;
			// the action set to the widget id does, so each widget keeps its own extras.
			// FLAG_UPDATE_CURRENT refreshes them.
			intent.setAction(String.valueOf(appWidgetId));
			remoteViews.setOnClickPendingIntent(R.id.widgetLayout, PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

		// The views are pushed even when building the tap intent failed.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onDisabled(Context context) {}

	@Override
	public void onEnabled(Context context) {}

	/**
	 * Same lookup as updateAllWidgets, but only for the ids Android passes and without the
	 * lockscreen check.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for(int appWidgetId : appWidgetIds) {
			Cursor cursor = context.getContentResolver().query(WidgetContract.CONTENT_URI, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
					WidgetCountdown w = new WidgetCountdown(cursor);
					if(appWidgetId == w.getWidgetId()) {
						updateWidget(context, appWidgetManager, appWidgetId, w.getCountdownId());
					}
				} while (cursor.moveToNext());
				cursor.close();
			} else if(cursor != null) {
				cursor.close();
			}
		}
	}
}
