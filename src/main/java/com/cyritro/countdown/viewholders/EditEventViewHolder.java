/*
 * Holds the widgets of the event edit form, looked up once from the given root view, so callers
 * can read and set the theme, title, date, time, location, alias, display options and delete
 * button directly.
 */
package com.cyritro.countdown.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyritro.countdown.R;

/**
 * Provides edit event view
 *
 */

public class EditEventViewHolder {

    /**
     * Theme picker row: tappable container, preview image and name.
     */
    public final RelativeLayout themeContainer;
    public final ImageView themeImage;
    public final TextView themeName;

    public final EditText titleInput;
    public final EditText dateInput;
    public final EditText timeInput;

    public final RelativeLayout locationContainer;
    public final TextView locationText;
    public final EditText aliasInput;

    /**
     * Option toggles for the event; each is read and written by the screen that owns this holder.
     */
    public final CheckBox stopOnCompleteCheckBox;
    public final CheckBox showSecondsCheckBox;
    public final CheckBox showWeeksCheckBox;
    public final CheckBox isTickCheckBox;
    public final CheckBox isNotifyCheckBox;

    public final Button deleteButton;

    /**
     * Every field is final and assigned once here. An id missing from the inflated layout leaves
     * its field null.
     */
    public EditEventViewHolder(final View rootView) {

        themeContainer = rootView.findViewById(R.id.theme_selection_container);
        themeImage = rootView.findViewById(R.id.theme_image);
        themeName = rootView.findViewById(R.id.theme_name);

        titleInput = rootView.findViewById(R.id.title);
        dateInput = rootView.findViewById(R.id.date);
        timeInput = rootView.findViewById(R.id.time);

        locationContainer = rootView.findViewById(R.id.location_selection_container);
        locationText = rootView.findViewById(R.id.location);
        aliasInput = rootView.findViewById(R.id.alias);

        stopOnCompleteCheckBox = rootView.findViewById(R.id.stop_on_complete);
        showSecondsCheckBox = rootView.findViewById(R.id.show_seconds);
        showWeeksCheckBox = rootView.findViewById(R.id.show_weeks);
        isTickCheckBox = rootView.findViewById(R.id.is_tick);
        isNotifyCheckBox = rootView.findViewById(R.id.is_notify);

        deleteButton = rootView.findViewById(R.id.delete);
    }
}
