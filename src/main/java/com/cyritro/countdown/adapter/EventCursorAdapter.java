/*
 * Fills one list row for each countdown in a cursor. newView inflates the row layout, and bindView
 * builds a Countdown from the cursor's current row. bindView then sets the theme icon, the title
 * in the theme's font, a "time until" line with the target on the city's clock, and a "<city>
 * time" label. The two private helpers build those strings from the city id.
 */
package com.cyritro.countdown.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.custom.CursorBaseAdapter;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.TimeFormatter;

import java.util.HashMap;

/**
 * Adapter class for the list view.
 */
public class EventCursorAdapter extends CursorBaseAdapter {
    private HashMap<Cursor,Integer> cursorPositions = new HashMap<Cursor,Integer>();

    public EventCursorAdapter(Context context, int layout, Cursor c, String[] from,
                              int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    cursorPositions.put(c, Integer.valueOf(c.getPosition()));
                } while (c.moveToNext());
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.sort_order_item_view, parent, false);
    }

    private String formatLocationLabel(int cityId) {
        // A city named X gives the label "X time".
        return String.format("%s time", CountdownHelper.getCityName(cityId));
    }

    private String formatTargetTime(Context context, long targetTime, int cityId) {
        // target time
        String timeUntil = context.getString(R.string.time_until);
        // The target is shown on the city's wall clock, as the editor shows it.
        String formattedDT = TimeFormatter.formatZonedDateTime(context, targetTime, TimeFormatter.formatGmtOffset(cityId));
        // Joins the time_until text and the formatted target with a single space between them.
        return String.format("%s %s", timeUntil, formattedDT);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // existing countdown data
        Countdown cd = new Countdown(cursor);
        Theme theme = cd.getEventType();

        int themeImgId = theme.getWidgetImageResId();
        // theme icon
        ImageView im = view.findViewById(R.id.theme_icon);
        im.setImageResource(themeImgId);

        // typeface of the event theme
        Typeface tf = Typeface.createFromAsset(context.getAssets(), theme.getFontPath());

        // name of countdown (title)
        TextView title = view.findViewById(R.id.title);
        title.setTypeface(tf);
        title.setText(cd.getTitle());

        // target time
        TextView targetTime = view.findViewById(R.id.target_time);
        String formattedTT = formatTargetTime(context, cd.getTargetMillis(), cd.getCityId());
        targetTime.setText(formattedTT);

        // location time label
        TextView locationLabel = view.findViewById(R.id.location);
        String locationText = formatLocationLabel(cd.getCityId());
        locationLabel.setText(locationText);
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list that an item id keeps referring to the same row across data changes.
        return true;
    }
}
