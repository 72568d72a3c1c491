/*
 * Drives the small countdown widget along the same path as the large one: a widget-table lookup by
 * widget id, updateWidget to build RemoteViews, then pushWidgetUpdate to attach the tap intent and
 * publish. This variant shows the title as plain text and colours two containers from the theme.
 * It sizes digits by the system font scale and crops a custom image to a square. Any failure to
 * read or decode that image abandons the update instead of publishing partial views.
 */
package com.cyritro.countdown.widget;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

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

public class CountDownTimerWidgetSmall extends CountDownWidgetBase {

	/**
	 * Cuts a centred square whose side is the shorter dimension. For 800x600: side 600, cropW =
	 * 100, cropH = -100 clamped to 0, so columns 100 to 699 are kept.
	 */
	public static Bitmap cropToSquare(Bitmap srcBmp){

		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();

		int newWidth = height > width ? width : height;
		// When the bitmap is taller, height - (height - width) equals width; otherwise it is
		// height, so both sides match the shorter one.
		int newHeight = height > width ? height - (height - width) : height;

		int cropW = (width - height) / 2;
		cropW = cropW < 0 ? 0 : cropW;
		int cropH = (height - width) / 2;
		cropH = cropH < 0 ? 0 : cropH;

		return Bitmap.createBitmap(srcBmp, cropW, cropH, newWidth, newHeight);

	}
	/**
	 * Side length of the largest square that fits the bitmap.
	 */
	public static int squareSize(Bitmap srcBmp) {
		return Math.min(srcBmp.getWidth(), srcBmp.getHeight());
	}

	/**
	 * Refreshes all small widgets. It does nothing when there are none or while keyguard input is
	 * restricted.
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, CountDownTimerWidgetSmall.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if(appWidgetIds.length > 0) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);		
			if(!km.inKeyguardRestrictedInputMode()) { // Make sure we're not on the lockscreen
				appWidgetManager = AppWidgetManager.getInstance(context);
				for(int appWidgetId : appWidgetIds) {
					// Each widget id rescans the full widget table, and each matching row triggers
					// an update.
					Cursor cursor = context.getContentResolver().query(WidgetContract.CONTENT_URI, null, null, null, null);
					if(cursor != null && cursor.moveToFirst()) {
						do {
							WidgetCountdown w = new WidgetCountdown(cursor);
							if(appWidgetId == w.getWidgetId()) {
								updateWidget(context, appWidgetManager, appWidgetId, w.getCountdownId());
							}
						} while(cursor.moveToNext());
						cursor.close();
					} else if(cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Only the image read is guarded here; a null event returns before any view is built.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long id) {

		int layoutId;
		Countdown c = loadEvent(context, id);
		if(c == null)
			return;

		Theme theme = ThemeManager.getInstance().getTheme(c.getThemeId());
		Duration duration = CountdownHelper.getCountdownTime(c.getTargetTime(), c.getCityId(), c.isStopOnComplete(), c.isDisplayWeeks());
		long days = duration.getDays();
		long minutes = duration.getMinutes();
		long hours = duration.getHours();
		long seconds = duration.getSeconds();
		long weeks = 0;

		// Starts from the seconds layout; it is replaced only when seconds are hidden, with weeks
		// choosing the weeks variant.
		layoutId = R.layout.countdown_widget_small;
		if(!c.isDisplaySeconds()) {
			if(c.isDisplayWeeks()) {
				weeks = duration.getWeeks();
				layoutId = R.layout.countdown_widget_small_weeks;
			} else {
				layoutId = R.layout.countdown_widget_small_no_sec;
			}
		}

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);
		// setInt calls each container's setBackgroundColor by name, giving the right side the
		// theme's light colour and the title its dark colour.
		updateViews.setInt(R.id.rightContainer, "setBackgroundColor", CountdownHelper.getColorCompat(context, theme.getLightColorResId()));
		updateViews.setInt(R.id.titleContainer, "setBackgroundColor", CountdownHelper.getColorCompat(context, theme.getDarkColorResId()));
		
		// Any font scale above 1.0 shrinks digits to 16 dip so enlarged system text does not
		// overflow; otherwise 20 dip.
		boolean isLargeFont = context.getResources().getConfiguration().fontScale > 1.0f;
		float textSize = isLargeFont ? 16 : 20;

		updateViews.setTextViewTextSize(R.id.textDays, TypedValue.COMPLEX_UNIT_DIP, textSize);
		updateViews.setTextViewTextSize(R.id.textHours, TypedValue.COMPLEX_UNIT_DIP, textSize);
		updateViews.setTextViewTextSize(R.id.textMinutes, TypedValue.COMPLEX_UNIT_DIP, textSize);
		if(c.isDisplaySeconds()) {
			updateViews.setTextViewTextSize(R.id.textSeconds, TypedValue.COMPLEX_UNIT_DIP, textSize);
			updateViews.setTextViewText(R.id.textSeconds, String.format(Locale.getDefault(), "%02d", seconds));
		}

		updateViews.setTextViewText(R.id.cdtTitle, c.getTitle());

		updateViews.setTextViewText(R.id.textDays, String.format(Locale.getDefault(), "%02d", days));
		updateViews.setTextViewText(R.id.textHours, String.format(Locale.getDefault(), "%02d", hours));
		updateViews.setTextViewText(R.id.textMinutes, String.format(Locale.getDefault(), "%02d", minutes));
		if(c.isDisplayWeeks()) {
			// weeks holds 0 unless the weeks layout was chosen.
			updateViews.setTextViewText(R.id.textWeeks, String.format(Locale.getDefault(), "%02d", weeks));
			updateViews.setTextViewTextSize(R.id.textWeeks, TypedValue.COMPLEX_UNIT_DIP, textSize);
		}

		// Theme priority 131 selects the event's custom image in place of the theme's widget
		// image.
		if(theme.getPriority() == 131) {
			Uri imageUri = Uri.parse(c.getCustomImageUri());
			BitmapFactory.Options options = new BitmapFactory.Options();
			final Bitmap imageBitmap;
			try {

				// Decoding at a quarter of each side keeps the bitmap small enough to send through
				// RemoteViews.
				options.inSampleSize = 4;
				InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
				if(imageStream != null) {
					imageBitmap = BitmapFactory.decodeStream(new BufferedInputStream(imageStream), null, options);
					imageStream.close();
					// An image that cannot be decoded aborts the update like a missing one
					if(imageBitmap == null)
						return;
					// The image might not be square. Crop it if it isn't.
					int size = squareSize(imageBitmap);
					// extractThumbnail scales and centre-crops to size x size, using the shorter
					// side; cropToSquare then takes a centred square of it.
					Bitmap outBmp = ThumbnailUtils.extractThumbnail(imageBitmap, size, size);
					updateViews.setImageViewBitmap(R.id.cdtImage, cropToSquare(outBmp));
				} else {
					// Without an image the widget is not updated
					return;
				}
				
				
			} catch (IOException e) {
				// A failed read logs the error and leaves the widget showing its previous views.
				e.printStackTrace();
				return;
			}
		} else {
			// Non-custom themes use their widget-specific drawable, not the background used by the
			// large widget.
			updateViews.setImageViewResource(R.id.cdtImage, theme.getWidgetImageResId());
		}
		pushWidgetUpdate(context, appWidgetManager, c, appWidgetId, updateViews);
	}

	/**
	 * Same tap intent as the large widget, with the widget id as the action so each widget's
	 * PendingIntent stays distinct. If building it fails, a short toast is shown, and the views
	 * are still pushed.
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
			intent.setAction(String.valueOf(appWidgetId));
			remoteViews.setOnClickPendingIntent(R.id.widgetLayout, PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			String applicationErrorText = "There was a problem loading the application: ";
			Toast.makeText(context.getApplicationContext(), applicationErrorText, Toast.LENGTH_SHORT).show();
		}

		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onDisabled(Context context) {}

	@Override
	public void onEnabled(Context context) {}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Updates only the ids Android supplies, each by scanning the full widget table for
		// matching rows.
		for(int appWidgetId : appWidgetIds) {
			Cursor cursor = context.getContentResolver().query(WidgetContract.CONTENT_URI, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
					WidgetCountdown w = new WidgetCountdown(cursor);
					if(appWidgetId == w.getWidgetId()) {
						updateWidget(context, appWidgetManager, appWidgetId, w.getCountdownId());
					}
				} while(cursor.moveToNext());
				cursor.close();
			} else if(cursor != null) {
				cursor.close();
			}
		}
	}
}
