/*
 * Turns each cursor row of countdown events into a list_item_countdown row. bindView builds a
 * Countdown from the row and passes it through a chain of bind methods that set the image, title
 * font, separator colour, number sizes, the five chronometers, the tap and long-press handlers,
 * and the completion label. Every chronometer gets the same base,
 * TimeFormatter.toZoneEpoch(targetTime, cityId), and picks its own field with a positional format
 * argument from %1$ to %5$. The weeks and seconds rows are never visible together, because weeks
 * needs seconds off and seconds needs weeks off. Only the minutes chronometer has the completion
 * listener, and it refreshes the whole list when a stop-on-complete event ends.
 */
package com.cyritro.countdown.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyritro.countdown.R;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.activities.EditEventActivity;
import com.cyritro.countdown.activities.EventDetailActivity;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.TimeFormatter;
import com.cyritro.countdown.viewholders.EventListViewHolder;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;
import com.cyritro.countdown.views.CountdownChronometer;

public class EventCursorAdapter2 extends CursorRecyclerAdapter<EventListViewHolder> {


    /**
     * Kept from the constructor for assets, resources, preferences and intent building; dialogs
     * and activity starts use the tapped view's own context instead.
     */
    private Context context;

    public EventCursorAdapter2(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }

    @Override
    public EventListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_countdown, parent, false);

        return new EventListViewHolder(row);
    }

    @Override
    public void bindView(EventListViewHolder holder, Cursor cursor) {
        // The listeners set below capture this Countdown, and each bind replaces them, so a
        // recycled holder always acts on the event it was last bound to.
        final Countdown countdown = new Countdown(cursor);

        bindImage(countdown, holder);
        bindTitle(countdown, holder);
        bindBackgroundColor(countdown, holder);
        bindTextSize(countdown, holder);
        bindWeeksChronometer(countdown, holder);
        bindDaysChronometer(countdown, holder);
        bindHoursChronometer(countdown, holder);
        bindMinutesChronometer(countdown, holder);
        bindSecondsChronometer(countdown, holder);
        bindClickListener(countdown, holder);
        bindLongClickMenu(countdown, holder);
        bindCompleteListener(countdown, holder);
    }


    /**
     * The Intent is built with the adapter's context but started from the tapped view's context,
     * and the event id travels under the key "event_id".
     */
    private void bindClickListener(final Countdown countdown, EventListViewHolder holder) {
        holder.rootView.setOnClickListener(v -> {

            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("event_id", countdown.getId());
            v.getContext().startActivity(intent);

        });
    }


    private void bindTitle(Countdown countdown, EventListViewHolder holder) {
        Theme theme = countdown.getEventType();
        // Set text with custom font
        Typeface typefaceText = Typeface.createFromAsset(context.getAssets(),
                theme.getFontPath());

        holder.eventTitle.setTypeface(typefaceText);
        holder.eventTitle.setText(countdown.getTitle());

        // Themes whose font path contains "Lobster" get a fixed 28 sp title; other fonts get the
        // layout's 22 sp back, so a recycled holder does not keep 28 from an earlier Lobster row.
        if(theme.getFontPath().contains("Lobster")) {
            holder.eventTitle.setTextSize(28f);
        } else {
            holder.eventTitle.setTextSize(22f);
        }
    }

    private void bindBackgroundColor(Countdown countdown, EventListViewHolder holder) {
        Theme theme = countdown.getEventType();
        holder.separatorLine.setBackgroundColor(context.getResources().getColor(theme.getLineColorResId()));
    }

    private void bindImage(Countdown countdown, EventListViewHolder holder) {
        // Hide the image in compact view
        if(PreferencesHelper.isUseCompactView(context)) {
            // Visibility is set on both branches because holders are recycled, so a row first
            // bound in full view must not keep the image after a switch to compact view, and the
            // reverse.
            holder.eventImage.setVisibility(View.GONE);
        } else {
            holder.eventImage.setVisibility(View.VISIBLE);

            Theme theme = countdown.getEventType();
            // Photo theme: show the custom image, fall back to theme 1's icon
            if(theme.getPriority() == 131) {
                // The return skips the shared setImageResource line. If parsing or loading throws
                // a RuntimeException, theme is swapped for theme 1, so that same line shows theme
                // 1's icon instead.
                try {
                    Uri imageUri = Uri.parse(countdown.getCustomImageUri());
                    holder.eventImage.setImageURI(imageUri);
                    return;
                } catch (RuntimeException e) {
                    theme = ThemeManager.getInstance().getTheme(1);
                }
            }
            holder.eventImage.setImageResource(theme.getIconResId());
        }
    }

    private void bindTextSize(Countdown countdown, EventListViewHolder holder) {
        // One size for all five numbers, taken from the target time alone, keeps the columns
        // matched; setTextSize with a plain number uses scaled sp units.
        int numberTextSize = CountdownHelper.getDaysTextSize(countdown.getTargetTime());
        holder.daysChronometer.setTextSize(numberTextSize);
        holder.hoursChronometer.setTextSize(numberTextSize);
        holder.minutesChronometer.setTextSize(numberTextSize);
        holder.secondsChronometer.setTextSize(numberTextSize);
        holder.weeksChronometer.setTextSize(numberTextSize);
    }

    private void bindWeeksChronometer(Countdown countdown, EventListViewHolder holder) {
        // The weeks row shows only when weeks are on and seconds are off; seconds take precedence,
        // matching the mirrored check in bindSecondsChronometer.
        if(countdown.isDisplaySeconds()) {
            holder.weeksLayout.setVisibility(View.GONE);
            // Both early returns also skip start(), so a hidden weeks chronometer is not started
            // in this bind.
            return;
        } else if(!countdown.isDisplayWeeks()) {
            holder.weeksLayout.setVisibility(View.GONE);
            return;
        }


        holder.weeksLayout.setVisibility(View.VISIBLE);

        // The weeks chronometer takes format argument 1, the first
        // of the five values the chronometer formats.
        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        // Display weeks chronometer
        long totalTime = TimeFormatter.toZoneEpoch(targetTime,cityId);
        CountdownChronometer weeksChronometer = holder.weeksChronometer;
        // All five chronometers get this same base and differ only in which format argument they
        // print.
        weeksChronometer.setBase(totalTime);
        weeksChronometer.setCustomChronoFormat("%1$02d");
        // Refresh rates get smaller as the unit gets smaller: 8640000 for weeks, 360000 for days,
        // 60000 for hours, and 1000 for minutes and seconds.
        weeksChronometer.setRefreshRate(8640000);
        weeksChronometer.setStopComplete(countdown.isStopOnComplete());
        weeksChronometer.setWithWeek(countdown.isDisplayWeeks());
        weeksChronometer.start();
    }

    /**
     * Days, hours and minutes have no visibility checks, so unlike weeks and seconds they are
     * configured and started on every bind.
     */
    private void bindDaysChronometer(Countdown countdown, EventListViewHolder holder) {

        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        long totalTime = TimeFormatter.toZoneEpoch(targetTime,cityId);

        // Display days
        CountdownChronometer daysChronometer = holder.daysChronometer;
        daysChronometer.setBase(totalTime);
        daysChronometer.setCustomChronoFormat("%2$02d");
        daysChronometer.setRefreshRate(360000);
        daysChronometer.setStopComplete(countdown.isStopOnComplete());
        daysChronometer.setWithWeek(countdown.isDisplayWeeks());
        daysChronometer.start();
    }

    private void bindHoursChronometer(Countdown countdown, EventListViewHolder holder) {
        // Display hours
        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        long totalTime = TimeFormatter.toZoneEpoch(targetTime,cityId);

        CountdownChronometer hoursChronometer = holder.hoursChronometer;
        hoursChronometer.setBase(totalTime);
        hoursChronometer.setCustomChronoFormat("%3$02d");
        hoursChronometer.setRefreshRate(60000);
        hoursChronometer.setStopComplete(countdown.isStopOnComplete());
        hoursChronometer.setWithWeek(countdown.isDisplayWeeks());

        hoursChronometer.start();
    }

    private void bindMinutesChronometer(Countdown countdown, EventListViewHolder holder) {
        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        long totalTime = TimeFormatter.toZoneEpoch(targetTime,cityId);

        // The minutes chronometer takes format argument 4; it is
        // also the one whose completion listener is set in bindCompleteListener.
        CountdownChronometer minutesChronometer = holder.minutesChronometer;
        minutesChronometer.setBase(totalTime);
        minutesChronometer.setCustomChronoFormat("%4$02d");
        minutesChronometer.setRefreshRate(1000);
        minutesChronometer.setStopComplete(countdown.isStopOnComplete());
        minutesChronometer.setWithWeek(countdown.isDisplayWeeks());

        minutesChronometer.start();
    }

    /**
     * Mirror of bindWeeksChronometer. With both flags on, seconds hides here because weeks is on,
     * and weeks hides there because seconds is on, so neither row shows.
     */
    private void bindSecondsChronometer(Countdown countdown, EventListViewHolder holder) {
        if(!countdown.isDisplaySeconds()) {
            holder.secondsLayout.setVisibility(View.GONE);
            return;
        } else if(countdown.isDisplayWeeks()) {
            holder.secondsLayout.setVisibility(View.GONE);
            return;
        }


        holder.secondsLayout.setVisibility(View.VISIBLE);
        long targetTime = countdown.getTargetTime();
        int cityId = countdown.getCityId();
        long totalTime = TimeFormatter.toZoneEpoch(targetTime,cityId);
        Theme theme = countdown.getEventType();

        CountdownChronometer secondsChronometer = holder.secondsChronometer;
        // The seconds number alone takes the theme's light colour. It is set before start on each
        // visible bind because the holder may still carry another theme's colour.
        secondsChronometer.setTextColor(context.getResources().getColor(theme.getLightColorResId()));
        secondsChronometer.setBase(totalTime);
        secondsChronometer.setCustomChronoFormat("%5$02d");
        secondsChronometer.setRefreshRate(1000);
        secondsChronometer.setStopComplete(countdown.isStopOnComplete());
        secondsChronometer.setWithWeek(countdown.isDisplayWeeks());
        secondsChronometer.start();
    }

    /**
     * A new dialog is built on every long press, with a blank title and cancel, edit and delete
     * buttons.
     */
    private void bindLongClickMenu(final Countdown countdown, EventListViewHolder holder) {
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setTitle("");
                builder.setMessage(v.getContext().getString(R.string.delEdteDesc1));
                // The empty handler is enough, because AlertDialog buttons dismiss the dialog on
                // their own.
                builder.setNeutralButton(R.string.cancel, (dialog, which) -> {

                });
                builder.setNegativeButton(R.string.edit, (dialog, which) -> {

                    Intent intent = new Intent(v.getContext(), EditEventActivity.class);
                    // Edit sends the id under "edit_event_id", a different key from the "event_id"
                    // used for the detail screen.
                    intent.putExtra("edit_event_id", countdown.getId());
                    v.getContext().startActivity(intent);

                });
                builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Deletion goes straight to CountdownHelper.deleteEvent with the event id and
                    // asks for no second confirmation; this adapter calls no notify method here.
                    CountdownHelper.deleteEvent(v.getContext(), countdown.getId());
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.event_deleted_generic), Toast.LENGTH_SHORT).show();
                });

                builder.create().show();

                // Returning true consumes the long press, so the row's click listener does not
                // also open the detail screen.
                return true;
            }
        });
    }

    private void bindCompleteListener(final Countdown countdown, EventListViewHolder holder) {
        // The label's starting visibility comes from isFinished on every bind, so a recycled
        // holder does not keep the label from an earlier finished event. The final local lets the
        // listener below show it later.
        final TextView eventComplete = holder.eventComplete;
        // Check if the event is already complete
        if(countdown.isFinished()) {
            eventComplete.setVisibility(View.VISIBLE);
        } else {
            eventComplete.setVisibility(View.GONE);
        }


        // For complete listener
        holder.minutesChronometer.setOnCompleteListener(chronometer -> {

            // Check if the display should stop on complete
            if(countdown.isStopOnComplete()) {
                eventComplete.setVisibility(View.VISIBLE);

                // notifyDataSetChanged rebinds every row, not only this one, so each row's label
                // and chronometers are set again from its own event.
                notifyDataSetChanged();
            }
        });
    }

}
