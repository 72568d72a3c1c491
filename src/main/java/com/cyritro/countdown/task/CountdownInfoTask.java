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
    private int zoneType;
    private long createdAt;
    private String zoneName;

    public CountdownInfoTask(TextView untilView, TextView timeView, TextView createdView, Context context, long targetMillis, int zoneType, long createdAt, String zoneName) {
        this.untilView = untilView;
        this.timeView = timeView;
        this.createdView = createdView;
        this.context = context;
        this.targetMillis = targetMillis;
        this.zoneType = zoneType;
        this.createdAt = createdAt;
        this.zoneName = zoneName;
    }

    private String formatCreatedAt(long createdAtMillis) {
        String meta = TimeFormatter.formatZonedDateTime(context, createdAtMillis, TimeZone.getDefault().getID());
        return String.format("%s %s", context.getString(R.string.created_at), meta);
    }

    private String formatUnit(int unit) {
        return String.format("%s time", CountdownHelper.getCityName(unit));
    }

    private String formatTimeUntil() {
        String gmtOffset = TimeFormatter.formatGmtOffset(zoneType);
        String eventMeta = TimeFormatter.formatZonedDateTime(context, targetMillis, gmtOffset);

        return String.format("%s %s", context.getString(R.string.time_until), eventMeta);
    }

    @Override
    protected CountdownInfo doInBackground(Void... voids) {
        String timeUntil = formatTimeUntil();
        String unit = formatUnit(zoneType);
        String label;

        if (!zoneName.equals("")) {
            label = zoneName;
        } else {
            label = unit;
        }

        String createdText = formatCreatedAt(createdAt);

        return new CountdownInfo(timeUntil, label, createdText);
    }

    @Override
    protected void onPostExecute(CountdownInfo info) {
        untilView.setText(info.getTimeUntil());
        timeView.setText(info.getLabel());

        if (createdAt > 0) {
            createdView.setText(info.getCreatedText());
        }
    }
}
