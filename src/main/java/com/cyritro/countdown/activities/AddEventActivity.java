/*
 * Drives a form that creates a new countdown or edits a stored one, then writes it through the
 * content resolver. In edit mode onCreate reads the row for the countdown_id extra and fills the
 * fields and views from it; otherwise it seeds today's date at 00:00. The date, time, theme and
 * city pickers report back through onDateSet, onTimeSet and onActivityResult, which update the
 * shared selection fields and the matching text views. The save menu item checks the city and the
 * name, builds a timestamp from the selection fields and hands it to saveEvent. saveEvent inserts
 * or updates the row, schedules a notification, refreshes both widget kinds and opens the detail
 * screen.
 */
package com.cyritro.countdown.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyritro.countdown.AppPreferences;
import com.cyritro.countdown.CountdownApplication;
import com.cyritro.countdown.R;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.data.CountdownEvent;
import com.cyritro.countdown.listeners.DatePickerListener;
import com.cyritro.countdown.listeners.TimePickerListener;
import com.cyritro.countdown.fragments.DatePickerFragment;
import com.cyritro.countdown.fragments.TimePickerFragment;
import com.cyritro.countdown.themes.EventType;
import com.cyritro.countdown.themes.EventTypeManager;
import com.cyritro.countdown.utils.DateTimeFormatter;
import com.cyritro.countdown.utils.EventHelper;
import com.cyritro.countdown.utils.ImageUtils;
import com.cyritro.countdown.widget.CountDownTimerWidget;
import com.cyritro.countdown.widget.CountDownTimerWidgetSmall;

import java.util.Calendar;

/**
 * Activity for adding a new event or editing an existing one.
 */
public class AddEventActivity extends AppCompatActivity implements TimePickerListener, DatePickerListener {
    /**
     * Theme written on save. It starts at 1 and is replaced by the theme held in preferences, then
     * by the stored theme in edit mode or by the theme selector's result.
     */
    private int themeId = 1;
    private String themeName;
    /**
     * -1 means no city has been picked and blocks saving. 0 is handled as the home location when
     * saving. Any other value is a city id.
     */
    private int cityId = -1;
    /**
     * Image URI saved with the event: empty for new events, the stored path in edit mode, or the
     * URI returned by the theme selector.
     */
    private String themeImageUri;
    private boolean editMode = false;
    private Button deleteButton;
    /**
     * The stored fields hold values read from the row in edit mode. Stored theme and city are
     * copied into themeId and cityId. storedTimeZone is written back on every save, and is 0 for
     * new events because it is never set for them.
     */
    private int storedThemeId;
    private int storedCityId;
    private long eventTime;
    private boolean showSeconds;
    private boolean notificationSent;
    private boolean notificationEnabled;
    private boolean tickEnabled;
    private boolean stopEnabled;
    private String eventName;
    private String eventAlias;
    private String themeImagePath;
    private boolean storedShowWeeks;
    private int storedTimeZone;
    private ImageView themeImageView;
    private TextView themeTextView;
    private RelativeLayout themeContainer;
    private RelativeLayout cityContainer;
    /**
     * Set once the city picker returns a city, so onResume stops replacing the city from
     * preferences.
     */
    private boolean cityChosen;
    /**
     * Creation timestamp saved with the event. It is now for new events and the stored value when
     * editing, so edits keep the original creation time.
     */
    private long createdTime;

    private CheckBox showSecondsCheckBox;
    private CheckBox showWeeksCheckBox;
    private CheckBox notificationCheckBox;
    private CheckBox tickCheckBox;
    private CheckBox stopCheckBox;

    private EditText dateEditText;
    private EditText timeEditText;
    private EditText nameEditText;
    private EditText aliasEditText;
    private TextView cityTextView;

    /**
     * Row id from the countdown_id extra. It is -1 when the extra is absent, and then no row is
     * loaded.
     */
    private long countdownId; // existing countdown id

    /**
     * Static, so every instance of this activity shares these fields. onCreate resets them on each
     * start, and the pickers and the theme result overwrite them. Month is kept zero-based like
     * Calendar.MONTH.
     */
    private static int selectedHour;
    private static int selectedMinute;
    private static int selectedDay;
    private static int selectedMonth;
    private static int selectedYear;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A copy of the current configuration is applied unchanged as the override.
        // applyOverrideConfiguration is only available from API 17, hence the version check.
        Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // theme selector response
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Missing extras give theme 0 and null strings, and the name is shown as returned.
                themeId = data.getIntExtra("theme_id", 0);
                themeImageUri = data.getStringExtra("theme_image");
                themeName = data.getStringExtra("theme_name");

                themeTextView.setText(themeName);

                // Only theme 131 with a returned URI uses a picked image. Every other theme shows
                // the image resource of its event type.
                if (themeId == 131 && themeImageUri != null) {
                    Uri uri = Uri.parse(themeImageUri);
                    ImageUtils.persistUriPermission(this, uri);
                    themeImageView.setImageURI(Uri.parse(themeImageUri));
                } else {
                    themeImageView.setImageResource(EventTypeManager.getInstance().getEventType(themeId).getImageRes());
                }

                //set time and date from default event time
                EventType type = EventTypeManager.getInstance().getEventType(themeId);
                // A theme with a default date replaces the whole date and time selection; for
                // example, a default at 20:00 sets hour 20 and minute 0. Without a default date
                // the current selection is kept and only redisplayed.
                if (type.getDefaultDate() != null) {
                    Calendar c = type.getDefaultDate();
                    selectedYear = c.get(Calendar.YEAR);
                    selectedMonth = c.get(Calendar.MONTH);
                    selectedDay = c.get(Calendar.DAY_OF_MONTH);
                    selectedHour = c.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = c.get(Calendar.MINUTE);
                    timeEditText.setText(DateTimeFormatter.formatTime(this, selectedHour, selectedMinute));
                } else {
                    timeEditText.setText(DateTimeFormatter.formatTime(getApplicationContext(), selectedHour, selectedMinute));
                }
                // Month is stored zero-based, so it is passed with +1 for display: March is 2 in
                // selectedMonth and 3 here.
                dateEditText.setText(DateTimeFormatter.formatDate(this, selectedDay, (selectedMonth + 1), selectedYear));
            }

        }

        // city picker response
        if (requestCode == 998) {
            if (resultCode == RESULT_OK) {
                int cityId = data.getIntExtra("cityId", -1);
                // The pick is also saved to preferences, which onResume reads for new forms.
                AppPreferences.saveCityId(this, cityId);
                setCity(cityId);
                // onActivityResult runs before onResume, so setting this flag here keeps onResume
                // from replacing the city just picked.
                cityChosen = true;
            }
        }
    }

    /**
     * Called when the activity is starting. Loads the countdown to edit if its id is supplied.
     * Otherwise a new event is prepared.
     * @param savedInstanceState The Bundle that contains the data supplied in onSaveInstanceState(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_event_form);

        // Determines if form is in edit mode
        editMode = getIntent().getBooleanExtra("edit_mode", false);

        // Starts empty, so a new event without a picked image saves an empty string rather than
        // null.
        themeImageUri = "";

        this.createdTime = System.currentTimeMillis();

        // If in edit mode fill in event data
        if (editMode) {
            countdownId = getIntent().getLongExtra("countdown_id", -1);
            if (countdownId != -1) {

                this.setTitle(R.string.edit_event);

                Uri uri = CountdownContract.Events.buildEventUri(countdownId);

                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

                if (cursor != null) {
                    // Assumes the query returned the row. The cursor is closed as soon as its
                    // values are copied into the fields.
                    cursor.moveToFirst();

                    CountdownEvent countdownEvent = new CountdownEvent(cursor);

                    eventName = countdownEvent.getName();
                    storedThemeId = countdownEvent.getThemeId();
                    eventTime = countdownEvent.getTime();
                    storedCityId = countdownEvent.getCityId();
                    showSeconds = countdownEvent.isShowSeconds();
                    notificationSent = countdownEvent.isNotificationSent();
                    notificationEnabled = countdownEvent.isNotificationEnabled();
                    tickEnabled = countdownEvent.isTickEnabled();
                    storedTimeZone = countdownEvent.getTimeZone();
                    stopEnabled = countdownEvent.isStopEnabled();
                    themeImagePath = countdownEvent.getThemeImage();
                    storedShowWeeks = countdownEvent.isShowWeeks();
                    // Keeps the stored image, so saving without reopening the theme selector
                    // preserves it.
                    themeImageUri = themeImagePath;
                    createdTime = countdownEvent.getCreatedTime();
                    eventAlias = countdownEvent.getLocationAlias();
                    cursor.close();
                }
            }
        }

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_toolbar_close);

        nameEditText = (EditText) findViewById(R.id.form_item_name_edittext);
        cityTextView = (TextView) findViewById(R.id.form_item_city_autocomplete);
        cityContainer = (RelativeLayout) findViewById(R.id.form_city_container);
        aliasEditText = (EditText) findViewById(R.id.form_location_alias);

        cityContainer.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddEventActivity.this, SelectLocationActivity.class);
                // Request code 998 is matched in onActivityResult, which reads the cityId extra.
                startActivityForResult(i, 998, null);

            }
        });

        themeContainer = (RelativeLayout) findViewById(R.id.form_them_selector_container);
        themeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openThemeSelector();
            }
        });

        themeTextView = (TextView) findViewById(R.id.form_item_themes_editText);
        showSecondsCheckBox = (CheckBox) findViewById(R.id.form_item_show_seconds_checkbox);
        showWeeksCheckBox = (CheckBox) findViewById(R.id.form_item_show_weeks_checkbox);
        notificationCheckBox = (CheckBox) findViewById(R.id.form_item_notification_checkbox);
        tickCheckBox = (CheckBox) findViewById(R.id.form_item_tick_checkbox);
        stopCheckBox = (CheckBox) findViewById(R.id.form_item_stop_checkbox);
        themeImageView = (ImageView) findViewById(R.id.item_theme_image);

        // showing seconds and showing weeks exclude each other
        showSecondsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking the other box fires that box's listener with false, which does
                // nothing, so the two listeners cannot loop.
                if (b && showWeeksCheckBox.isChecked()) {
                    showWeeksCheckBox.setChecked(false);
                }
            }
        });

        showWeeksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && showSecondsCheckBox.isChecked()) {
                    showSecondsCheckBox.setChecked(false);
                }
            }
        });

        // Shows the theme held in preferences and takes it as themeId. In edit mode the stored
        // theme overwrites both below.
        updateThemeView();

        dateEditText = (EditText) findViewById(R.id.form_item_date_edittext);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(view);
            }
        });

        timeEditText = (EditText) findViewById(R.id.form_item_time_edittext);
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(view);
            }
        });

        // Edit mode copies the loaded row into the views and into themeId, cityId and the
        // selection fields, so saving without changes writes the same values back.
        if (editMode) {
            nameEditText.setText(eventName);

            EventType type = EventTypeManager.getInstance().getEventType(storedThemeId);
            if (type.getId() == 131) {
                themeImageView.setImageURI(Uri.parse(themeImagePath));
            } else {
                themeImageView.setImageResource(type.getImageRes());
            }

            themeTextView.setText(getApplicationContext().getString(type.getNameRes()));
            themeId = storedThemeId;

            String cityNameStart;
            cityNameStart = EventHelper.getCityName(storedCityId);

            cityId = storedCityId;
            cityTextView.setText(cityNameStart);

            // The stored timestamp is split into the selection fields that the pickers and the
            // save step use.
            selectedYear = DateTimeFormatter.getYear(eventTime, null);
            selectedMonth = DateTimeFormatter.getMonth(eventTime, null);
            selectedDay = DateTimeFormatter.getDay(eventTime, null);

            selectedHour = DateTimeFormatter.getHour(eventTime, null);
            selectedMinute = DateTimeFormatter.getMinute(eventTime, null);

            timeEditText.setText(DateTimeFormatter.formatTime(getApplicationContext(), selectedHour, selectedMinute));
            dateEditText.setText(DateTimeFormatter.formatDate(this, selectedDay, (selectedMonth + 1), selectedYear));

            showSecondsCheckBox.setChecked(showSeconds);
            showWeeksCheckBox.setChecked(storedShowWeeks);
            notificationCheckBox.setChecked(notificationEnabled);
            tickCheckBox.setChecked(tickEnabled);
            stopCheckBox.setChecked(stopEnabled);
            // The alias field is left empty when the stored alias is null or empty.
            if (eventAlias != null && !eventAlias.equals("")) {
                aliasEditText.setText(eventAlias);
            }

        } else {
            // Initialize date and time with current date and time
            Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DAY_OF_MONTH);
            selectedHour = 0;
            selectedMinute = 0;
            timeEditText.setText(DateTimeFormatter.formatTime(getApplicationContext(), selectedHour, selectedMinute));
        }

        // Sets the same new-form defaults once more and also fills the date text.
        if (!editMode) {
            // Initialize date and time with current date and time
            Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DAY_OF_MONTH);
            selectedHour = 0;
            selectedMinute = 0;
            timeEditText.setText(DateTimeFormatter.formatTime(getApplicationContext(), selectedHour, selectedMinute));
            dateEditText.setText(DateTimeFormatter.formatDate(this, selectedDay, (selectedMonth + 1), selectedYear));
        }

        // if editing show delete button for countdown
        if (editMode == true) {
            // Delete is only wired up in edit mode, where countdownId names the row.
            deleteButton = (Button) findViewById(R.id.buttonDelete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_form, menu);

        if (editMode == true) {
            // change save menu item text
            MenuItem saveItem = menu.findItem(R.id.menu_save);
            saveItem.setTitle(R.string.saveBig);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() != R.id.menu_save) {
            // Only the save item is handled here; every other item goes to the superclass.
            return super.onOptionsItemSelected(item);
        }

        // Timestamp built from the selection fields, with the month passed in its zero-based form.
        long finalTime = EventHelper.toTimestamp(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, null);
        int cityId;

        if (this.cityId == 0) {
            // home location selected (id = 0): use the stored city
            cityId = storedCityId;

        } else if (this.cityId == -1) {
            // if no city selected
            Toast.makeText(getApplicationContext(), R.string.locationerror, Toast.LENGTH_SHORT).show();
            return true;

        } else {
            cityId = this.cityId;
        }

        // Notification time is the event time converted for the resolved city. For home (0) it
        // uses storedCityId, which is 0 for a new event.
        long notificationTime = DateTimeFormatter.toCityTime(finalTime, cityId);

        String name = nameEditText.getText().toString();

        // City is checked before name, so when both are missing only the location error shows. The
        // menu item counts as handled either way.
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.nameerror, Toast.LENGTH_SHORT).show();
        } else {
            saveEvent(finalTime, notificationTime);
        }

        return true;
    }

    /**
     * Save event to database. Schedule a notification if it is enabled.
     *
     * @param finalTime         Timestamp when event finish
     * @param notificationTime  Timestamp when notification should be fired
     */
    private void saveEvent(long finalTime, long notificationTime) {
        // Builds a full row from the form. Archived, completed and expired are reset to false on
        // every save, edits included.
        CountdownEvent countdownEvent = new CountdownEvent();
        countdownEvent.setName(nameEditText.getText().toString());
        countdownEvent.setTime(finalTime);
        // Stores the field cityId, not the id resolved in onOptionsItemSelected, so a home
        // selection is saved as 0.
        countdownEvent.setCityId(cityId);
        countdownEvent.setThemeId(themeId);
        countdownEvent.setShowSeconds(showSecondsCheckBox.isChecked());
        countdownEvent.setShowWeeks(showWeeksCheckBox.isChecked());
        countdownEvent.setArchived(false);
        countdownEvent.setNotificationEnabled(notificationCheckBox.isChecked());
        countdownEvent.setTickEnabled(tickCheckBox.isChecked());
        countdownEvent.setCompleted(false);
        countdownEvent.setExpired(false);
        countdownEvent.setTimeZone(storedTimeZone);
        countdownEvent.setStopEnabled(stopCheckBox.isChecked());
        countdownEvent.setThemeImage(themeImageUri);
        countdownEvent.setCreatedTime(createdTime);
        countdownEvent.setLocationAlias(aliasEditText.getText().toString());

        ContentValues cv = countdownEvent.toContentValues();
        long id;

        // update event
        if (editMode) {

            // Edits update the existing row, matched by _id, in place, and the id stays
            // countdownId.
            String[] whereArgs = {"" + EventHelper.formatId(countdownId)};
            this.getContentResolver().update(CountdownContract.Events.CONTENT_URI, cv, "_id=?", whereArgs);

            id = countdownId;

        } else {
            // insert new event

            Uri uri = this.getContentResolver().insert(CountdownContract.Events.CONTENT_URI, cv);
            // New rows take their id from the URI the provider returns.
            id = ContentUris.parseId(uri);

            EventType eventType = EventTypeManager.getInstance().getEventType(themeId);

            // save recent theme
            AppPreferences.saveRecentTheme(getBaseContext(), themeId);

            CountdownApplication countdownApplication = (CountdownApplication) this.getApplication();
            countdownApplication.trackEventCreated(
                    getApplicationContext().getString(eventType.getNameRes()),
                    String.valueOf(themeId)
            );
        }

        // A notification is scheduled only when the box is checked, using the id of the saved row.
        if (notificationCheckBox.isChecked()) {
            EventHelper.scheduleNotification(getApplicationContext(), id, notificationTime);
        }

        // Both widget sizes are refreshed, so any widget showing this countdown picks up the
        // change.
        CountDownTimerWidget.updateAllWidgets(getBaseContext());
        CountDownTimerWidgetSmall.updateAllWidgets(getBaseContext());

        Intent intent = new Intent(this, CountdownDetailActivity.class);

        intent.putExtra("event", id);
        startActivity(intent);
        // Finishing removes the form, so Back from the detail screen does not return to it.
        finish();
    }

    /**
     * Show date picker in the form of a DialogFragment.
     *
     * @param view  View used to show date picker
     */
    private void showDatePicker(View view) {
        // The fragment gets this activity as its listener, so the picked date comes back through
        // onDateSet. The bundle seeds the fragment with the current selection.
        DialogFragment datePickerFragment = new DatePickerFragment(this);

        Bundle bundle = new Bundle();
        bundle.putInt("mYear", selectedYear);
        bundle.putInt("mMonth", selectedMonth);
        bundle.putInt("mDay", selectedDay);
        datePickerFragment.setArguments(bundle);

        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Show time picker in the form of a DialogFragment.
     *
     * @param view  View used to show time picker
     */
    private void showTimePicker(View view) {
        // Same pattern as the date picker, with the result coming back through onTimeSet. The
        // edit-mode flag is passed along with the current hour and minute.
        DialogFragment timePickerFragment = new TimePickerFragment(this);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", editMode);
        bundle.putInt("mHour", selectedHour);
        bundle.putInt("mMin", selectedMinute);
        timePickerFragment.setArguments(bundle);

        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Set selected city of event.
     *
     * @param cityId  City id
     */
    private void setCity(Integer cityId) {
        // Called by the city picker result and by onResume. It updates both the field read on save
        // and the name shown.
        String savedCityName = EventHelper.getCityName(cityId);

        this.cityId = cityId;

        cityTextView.setText(savedCityName);
        cityTextView.invalidate();
    }

    /**
     * On time set listener. Set time to selectedHour and selectedMinute variables. Update timeEditText.
     *
     * @param hourOfDay hour
     * @param minute    minute
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Only updates the selection and its text. The timestamp is built later, at save time.
        this.selectedHour = hourOfDay;
        this.selectedMinute = minute;

        timeEditText.setText(DateTimeFormatter.formatTime(this, this.selectedHour, this.selectedMinute));
    }

    /**
     * On date set listener. Set date to selectedDay, selectedMonth and selectedYear variables.
     * Update dateEditText.
     *
     * @param year  Year
     * @param month Month
     * @param day   Day of month
     */
    @Override
    public void onDateSet(int year, int month, int day) {
        // Stored as given. Like the other date paths, the month is displayed with +1 and passed
        // unchanged to toTimestamp.
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;

        dateEditText.setText(DateTimeFormatter.formatDate(this, this.selectedDay, (this.selectedMonth + 1), this.selectedYear));
    }

    /**
     * Show name and image of the theme saved in settings.
     */
    private void updateThemeView() {
        // Reads the theme id from preferences; the shown theme is the one saved.
        EventType et = EventTypeManager.getInstance().getEventType(
                AppPreferences.getThemeId(this)
        );
        themeId = et.getId();

        this.themeImageView.setImageResource(et.getImageRes());
        this.themeTextView.setText(et.getNameRes());
    }

    /**
     * On click listener for delete button. Shows confirm delete dialog.
     */
    private void confirmDelete() {
        // set dialog message
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder
                .setMessage(R.string.edit_countdown_delete_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Deletion goes through EventHelper with countdownId, and then the form closes
                // without opening a detail screen.
                EventHelper.deleteCountdown(AddEventActivity.this, countdownId);
                finish();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Start Theme selector activity and pass event theme id as extra in returning result.
     */
    private void openThemeSelector() {
        // Request code 1 is matched in onActivityResult. The current theme is passed as the
        // theme_id extra.
        Intent intent = new Intent(this, ThemeSelectorActivity.class);
        intent.putExtra("theme_id", themeId);
        startActivityForResult(intent, 1);
    }

    /**
     * Triggered after on activity resume.
     */
    @Override
    protected void onResume() {
        // Both checks skip edit mode and any city already picked in this form. The first applies
        // the saved city when home location is on and that city differs from DEFAULT_CITY_ID. The
        // second applies it when home location is off and the saved id is not -1.
        super.onResume();
        // Load city if home location is set but no selected location
        if (!editMode
                && AppPreferences.isHomeLocationEnabled(this)
                && !cityChosen && AppPreferences.getCityId(this) != AppPreferences.DEFAULT_CITY_ID
                ) {
            setCity(AppPreferences.getCityId(this));
        }

        // Load location if previously not set
        if (!editMode && !AppPreferences.isHomeLocationEnabled(this) && !cityChosen && AppPreferences.getCityId(this) != -1) {
            setCity(AppPreferences.getCityId(this));
        }
    }
}
