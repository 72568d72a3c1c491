/*
 * Builds three display strings for a countdown off the main thread and writes them into the given
 * TextViews once done. doInBackground assembles the time-until text, a location label and a
 * created-at text into a CountdownInfo, and onPostExecute applies them on the UI thread. The
 * constructor's arguments are the task's only inputs.
 */
package com.cyritro.countdown.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.TimeFormatter;

import java.util.TimeZone;

public class CountdownInfoTask extends AsyncTask<Void, Void, CountdownInfo> {
    private TextView untilView, timeView, createdView;
    private Context context;
    private long targetMillis;
    private int cityId;
    private long createdAt;
    private String locationAlias;

    public CountdownInfoTask(TextView untilView, TextView timeView, TextView createdView, Context context, long targetMillis, int cityId, long createdAt, String locationAlias) {
        this.untilView = untilView;
        this.timeView = timeView;
        this.createdView = createdView;
        this.context = context;
        this.targetMillis = targetMillis;
        this.cityId = cityId;
        this.createdAt = createdAt;
        this.locationAlias = locationAlias;
    }

    private String formatCreatedAt(long createdAtMillis) {
        String meta = TimeFormatter.formatZonedDateTime(context, createdAtMillis, TimeZone.getDefault().getID());
        return String.format("%s %s", context.getString(R.string.created_at), meta);
    }

    private String formatCityTime(int cityId) {
        return String.format("%s time", CountdownHelper.getCityName(cityId));
    }

    /**
     * The target time is shown in the zone that TimeFormatter derives from cityId, whereas
     * formatCreatedAt uses the device's default zone.
     */
    private String formatTimeUntil() {
        String gmtOffset = TimeFormatter.formatGmtOffset(cityId);
        String eventMeta = TimeFormatter.formatZonedDateTime(context, targetMillis, gmtOffset);

        return String.format("%s %s", context.getString(R.string.time_until), eventMeta);
    }

    @Override
    protected CountdownInfo doInBackground(Void... voids) {
        String timeUntil = formatTimeUntil();
        String cityTime = formatCityTime(cityId);
        String label;

        // A non-empty alias wins; an empty one falls back to the "<city name> time" text.
        // locationAlias must not be null, since equals is called on it.
        if (!locationAlias.equals("")) {
            label = locationAlias;
        } else {
            label = cityTime;
        }

        String createdText = formatCreatedAt(createdAt);

        return new CountdownInfo(timeUntil, label, createdText);
    }

    @Override
    protected void onPostExecute(CountdownInfo info) {
        untilView.setText(info.getTimeUntil());
        timeView.setText(info.getLabel());

        // A createdAt of zero or less leaves createdView's existing text untouched, even though
        // the created text was still built.
        if (createdAt > 0) {
            createdView.setText(info.getCreatedText());
        }
    }
}
