/*
 * A RecyclerView row for one event. Clicks and long clicks go back to the WidgetCountdownAdapter's
 * cursor, which is positioned at this row's adapter position. A tap hands the row's id, from
 * column 0, to the host context, which must implement
 * WidgetEventListRecyclerViewFragment.EventSelectionListener. A long press opens a dialog to
 * cancel, edit the event in EditEventActivity, or delete it through CountdownHelper.deleteEvent.
 */
package com.cyritro.countdown.viewholders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.activities.EditEventActivity;
import com.cyritro.countdown.adapter.WidgetCountdownAdapter;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.fragments.WidgetEventListRecyclerViewFragment;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.views.CountdownChronometer;

/**
 * Provides view for each event shown in the Event List Fragment
 *
 */
public class EventItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public final ImageView eventImage;
    public final TextView creationDate;
    public final TextView eventTitle;
    public final CountdownChronometer countdownChronometer;

    public final TextView eventComplete;
    public final TextView eventTargetTime;
    public final TextView eventTargetPlace;

    /**
     * Separate chronometers per unit; the weeks, minutes and seconds layouts let those units be
     * shown or hidden as a group.
     */
    public final CountdownChronometer weeksChronometer;
    public final CountdownChronometer daysChronometer;
    public final CountdownChronometer hoursChronometer;
    public final CountdownChronometer minutesChronometer;
    public final CountdownChronometer secondsChronometer;

    public final LinearLayout weeksLayout;
    public final LinearLayout minutesLayout;
    public final LinearLayout secondsLayout;
    public final LinearLayout dateTimeContainer;

    public final View separatorLine;

    /**
     * Taken from the item view. It is cast to the selection listener and used to start activities
     * and show toasts, so it must be an Activity context.
     */
    private final Context context;
    private final View rootView;
    /**
     * The adapter supplying the cursor and receiving the tapped view.
     */
    private final WidgetCountdownAdapter listener;

    public EventItemViewHolder(View view, final WidgetCountdownAdapter listener) {
        super(view);

        rootView = view;
        this.listener = listener;
        context = view.getContext();

        // This holder handles both click kinds for the whole row.
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);

        eventImage = view.findViewById(R.id.event_image);
        eventTitle = view.findViewById(R.id.event_title);
        countdownChronometer = view.findViewById(R.id.event_countdown);

        eventComplete = view.findViewById(R.id.event_complete);
        eventTargetTime = view.findViewById(R.id.event_target_time);
        eventTargetPlace = view.findViewById(R.id.event_target_place);
        separatorLine = view.findViewById(R.id.separatorLine);

        weeksChronometer = view.findViewById(R.id.event_weeks_chronometer);
        daysChronometer = view.findViewById(R.id.event_days_chronometer);
        hoursChronometer = view.findViewById(R.id.event_hours_chronometer);
        minutesChronometer = view.findViewById(R.id.event_minutes_chronometer);
        secondsChronometer = view.findViewById(R.id.event_seconds_chronometer);

        weeksLayout = view.findViewById(R.id.weeks);
        minutesLayout = view.findViewById(R.id.minutes);
        secondsLayout = view.findViewById(R.id.seconds);
        dateTimeContainer = view.findViewById(R.id.dateTimeContainer);

        creationDate = view.findViewById(R.id.event_creation_date);


    }

    /**
     * GONE also releases the image's space in the layout, unlike INVISIBLE.
     */
    public void setImageVisible(final boolean visible ){
        eventImage.setVisibility(visible == true ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        final Cursor cursor = listener.getCursor();
        // The tapped view is recorded before the selection callback runs.
        listener.setCurrentView(view);

        // When getAdapterPosition returns NO_POSITION (−1), moveToPosition returns false and the
        // tap is ignored.
        if (cursor != null && cursor.moveToPosition(getAdapterPosition())) {
            ((WidgetEventListRecyclerViewFragment.EventSelectionListener) context).onEventSelected(cursor.getLong(0));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final Cursor cursor = listener.getCursor();

        if (cursor != null && cursor.moveToPosition(getAdapterPosition())) {
            // The row is copied into a Countdown now, so the dialog buttons use this event's id
            // even if the cursor moves before they are pressed.
            final Countdown countdown = new Countdown(cursor);

            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("");
            builder.setMessage(view.getContext().getString(R.string.delEdteDesc1));
            // Dismisses the dialog without any action.
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // CANCEL
                }
            });

            builder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The edit screen receives the event id under "edit_event_id".
                    final Intent intent = new Intent(context, EditEventActivity.class);
                    intent.putExtra("edit_event_id", countdown.getId());
                    context.startActivity(intent);
                }
            });

            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancels the alarm and removes the row, then confirms with a short toast.
                    CountdownHelper.deleteEvent(context, countdown.getId());
                    Toast.makeText(context, context.getString(R.string.event_deleted_generic), Toast.LENGTH_SHORT).show();
                    cursor.close();
                }
            });
            builder.create().show();
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
