/*
 * Plain row holder for an event list: the constructor looks up the title, image, completion label,
 * per-unit chronometers and their group layouts once, and adapters bind values to these public
 * fields.
 */
package com.cyritro.countdown.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.views.CountdownChronometer;

/**
 * Attaches no listeners itself; rootView is public so callers can set them. The separator id is
 * separator_line, not the separatorLine id used by EventItemViewHolder.
 */
public class EventListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView eventImage;
    public final TextView eventTitle;
    public final TextView eventComplete;

    public final CountdownChronometer weeksChronometer;
    public final CountdownChronometer daysChronometer;
    public final CountdownChronometer hoursChronometer;
    public final CountdownChronometer minutesChronometer;
    public final CountdownChronometer secondsChronometer;

    public final LinearLayout weeksLayout;
    public final LinearLayout secondsLayout;

    public final View separatorLine;
    public final View rootView;


    public EventListViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        eventImage = itemView.findViewById(R.id.event_image);
        eventTitle = itemView.findViewById(R.id.event_title);
        eventComplete = itemView.findViewById(R.id.event_complete);
        separatorLine = itemView.findViewById(R.id.separator_line);

        weeksChronometer = itemView.findViewById(R.id.event_weeks_chronometer);
        daysChronometer = itemView.findViewById(R.id.event_days_chronometer);
        hoursChronometer = itemView.findViewById(R.id.event_hours_chronometer);
        minutesChronometer = itemView.findViewById(R.id.event_minutes_chronometer);
        secondsChronometer = itemView.findViewById(R.id.event_seconds_chronometer);
        // Only the weeks and seconds groups have layouts, so only those units can be hidden as a
        // block.
        weeksLayout = itemView.findViewById(R.id.weeks_layout);
        secondsLayout = itemView.findViewById(R.id.seconds_layout);
    }
}
