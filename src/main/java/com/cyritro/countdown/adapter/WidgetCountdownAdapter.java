/*
 * Turns countdown events from a cursor into widget_list_item_countdown rows within a single
 * bindView. Each bind sets the image, title, separator colour and text sizes, and starts a
 * background CountdownInfoTask that fills in the target time, place and creation date. It also
 * configures five chronometers that share the base TimeFormatter.toZoneEpoch(targetTime, cityId).
 * When seconds are on, weeks are hidden; otherwise weeks show only when their flag is set, and the
 * row's weight sum follows the visible columns. The minutes chronometer's completion listener
 * shows the finished label and refreshes the list when stop-on-complete is set.
 */
package com.cyritro.countdown.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.TimeFormatter;
import com.cyritro.countdown.viewholders.EventItemViewHolder;
import com.cyritro.countdown.task.CountdownInfoTask;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;
import com.cyritro.countdown.views.CountdownChronometer;

import java.util.LinkedList;
import java.util.List;

public class WidgetCountdownAdapter extends CursorRecyclerAdapter<EventItemViewHolder> {

    private Context context;
    /**
     * A single view slot for the whole adapter, not one per row; it holds whatever setCurrentView
     * last stored.
     */
    private View currentView;

    public WidgetCountdownAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }

    @Override
    public EventItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.widget_list_item_countdown, parent, false);

        return new EventItemViewHolder(row, this);
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public void bindView(EventItemViewHolder holder, Cursor cursor) {
        // A new Countdown is made on each bind; the completion listener below captures it and is
        // replaced on every bind.
        final Countdown countdown = new Countdown(cursor);
        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        Theme theme = countdown.getEventType();

        // Hide the image in compact view
        if(PreferencesHelper.isUseCompactView(context)) {
            // Image visibility is set on both branches, so a recycled row never keeps the previous
            // row's state.
            holder.setImageVisible(false);

        } else {

            holder.setImageVisible(true);

            // Photo theme: show the custom image, fall back to theme 1's icon
            if(theme.getPriority() == 131) {
                try {
                    Uri imageUri = Uri.parse(countdown.getCustomImageUri());
                    holder.eventImage.setImageURI(imageUri);
                } catch (RuntimeException e) {
                    // Any RuntimeException from parsing or loading the custom image switches to
                    // theme 1's icon.
                    Theme fallbackTheme = ThemeManager.getInstance().getTheme(1);
                    holder.eventImage.setImageResource(fallbackTheme.getIconResId());
                }
            } else {
                holder.eventImage.setImageResource(theme.getIconResId());
            }

        }

        // Set title
        Typeface typefaceText = Typeface.createFromAsset(context.getAssets(), theme.getFontPath());
        holder.eventTitle.setTypeface(typefaceText);
        holder.eventTitle.setText(countdown.getTitle());
        // Only Lobster fonts set a size here; other fonts leave the title at whatever size the
        // view already has.
        if(theme.getFontPath().contains("Lobster")) {
            holder.eventTitle.setTextSize(28f);
        }

        // Set background color
        holder.separatorLine.setBackgroundColor(context.getResources().getColor(theme.getLineColorResId()));

        // Fill in the event details in the background; the holder's earlier task is cancelled, so
        // it cannot write into this row, and the creation date is cleared for a row without one
        if(holder.itemView.getTag() instanceof CountdownInfoTask) {
            ((CountdownInfoTask) holder.itemView.getTag()).cancel(false);
        }
        holder.creationDate.setText("");
        // The task receives the three views it fills, along with the target millis, city id,
        // creation time and trimmed location alias.
        CountdownInfoTask infoTask = new CountdownInfoTask(holder.eventTargetTime,
                holder.eventTargetPlace,
                holder.creationDate,
                context,
                countdown.getTargetMillis(),
                cityId,
                countdown.getCreatedAt(),
                countdown.getLocationAliasTrimmed());
        // The tag is how the next bind of this holder finds this task and cancels it.
        holder.itemView.setTag(infoTask);
        infoTask.execute();

        // Timers
        List<Chronometer> timers = new LinkedList<>();
        // Set text size for all the chronometers
        int numberTextSize = CountdownHelper.getDaysTextSize(countdown.getTargetTime());
        // One size, from the target time alone, goes to all five numbers so the columns match.
        holder.daysChronometer.setTextSize(numberTextSize);
        holder.hoursChronometer.setTextSize(numberTextSize);
        holder.minutesChronometer.setTextSize(numberTextSize);
        holder.secondsChronometer.setTextSize(numberTextSize);
        holder.weeksChronometer.setTextSize(numberTextSize);

        // Display weeks chronometer

        long adjustedTCSystemTime = TimeFormatter.toZoneEpoch(targetTime,cityId);

        CountdownChronometer weeksChronometer = holder.weeksChronometer;
        // All five chronometers count from this same base and differ only in the format argument
        // they print.
        weeksChronometer.setBase(adjustedTCSystemTime);
        weeksChronometer.setCustomChronoFormat("%1$02d");
        // The weeks refresh rate here is 60480000, larger than the 8640000 used by the list
        // adapter's weeks chronometer.
        weeksChronometer.setRefreshRate(60480000);
        weeksChronometer.setStopComplete(countdown.isStopOnComplete());
        weeksChronometer.setWithWeek(countdown.isDisplayWeeks());
        timers.add(weeksChronometer);

        // Display days chronometer
        CountdownChronometer daysChronometer = holder.daysChronometer;
        daysChronometer.setBase(adjustedTCSystemTime);
        daysChronometer.setCustomChronoFormat("%2$02d");
        daysChronometer.setRefreshRate(360000);
        daysChronometer.setStopComplete(countdown.isStopOnComplete());
        daysChronometer.setWithWeek(countdown.isDisplayWeeks());
        timers.add(daysChronometer);

        // Display hours chronometer
        CountdownChronometer hoursChronometer = holder.hoursChronometer;
        hoursChronometer.setBase(adjustedTCSystemTime);
        hoursChronometer.setCustomChronoFormat("%3$02d");
        hoursChronometer.setRefreshRate(60000);
        hoursChronometer.setStopComplete(countdown.isStopOnComplete());
        hoursChronometer.setWithWeek(countdown.isDisplayWeeks());
        timers.add(hoursChronometer);

        // Display minutes chronometer
        CountdownChronometer minutesChronometer = holder.minutesChronometer;
        minutesChronometer.setBase(adjustedTCSystemTime);
        minutesChronometer.setCustomChronoFormat("%4$02d");
        minutesChronometer.setRefreshRate(1000);
        minutesChronometer.setStopComplete(countdown.isStopOnComplete());
        minutesChronometer.setWithWeek(countdown.isDisplayWeeks());

        timers.add(minutesChronometer);

        // Display seconds chronometer
        CountdownChronometer secondsChronometer = holder.secondsChronometer;
        secondsChronometer.setTextColor(context.getResources().getColor(theme.getLightColorResId()));
        // Seconds on takes precedence: the seconds row shows and weeks hide even when weeks are
        // on. With seconds off, weeks show only when their flag is set.
        if(countdown.isDisplaySeconds()) {
            secondsChronometer.setBase(adjustedTCSystemTime);
            secondsChronometer.setCustomChronoFormat("%5$02d");
            secondsChronometer.setRefreshRate(1000);
            secondsChronometer.setStopComplete(countdown.isStopOnComplete());
            // Seconds are always formatted with weeks off, whatever isDisplayWeeks says.
            secondsChronometer.setWithWeek(false);
            secondsChronometer.start();

            timers.add(secondsChronometer);

            holder.secondsLayout.setVisibility(View.VISIBLE);
            holder.weeksLayout.setVisibility(View.GONE);
            // The weight sum counts visible columns: days, hours and minutes plus seconds or weeks
            // gives 4, and with both hidden it is 3, so the three remaining columns share the row.
            holder.dateTimeContainer.setWeightSum(4);

        } else if(!countdown.isDisplayWeeks()) {
            holder.weeksLayout.setVisibility(View.GONE);
            holder.secondsLayout.setVisibility(View.GONE);

            holder.dateTimeContainer.setWeightSum(3);
        } else {
            holder.secondsLayout.setVisibility(View.GONE);
            holder.weeksLayout.setVisibility(View.VISIBLE);

            holder.dateTimeContainer.setWeightSum(4);
        }

        // Check if the counter time is over
        final TextView eventComplete = holder.eventComplete;
        // For complete listener
        minutesChronometer.setOnCompleteListener(chronometer -> {
            // Check if the display should stop on complete
            if(countdown.isStopOnComplete()) {
                // notifyDataSetChanged rebinds every row, so each row sets its chronometers and
                // starts a new info task again.
                eventComplete.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // Weeks start whenever their flag is set, even when seconds on has hidden the row; days,
        // hours and minutes always start.
        if(countdown.isDisplayWeeks()) {
            weeksChronometer.start();
        }

        daysChronometer.start();
        hoursChronometer.start();
        minutesChronometer.start();

        if(countdown.isDisplaySeconds()) {
            secondsChronometer.start();
        }

    }
}
