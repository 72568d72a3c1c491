package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {

    @Test
    public void savingWithoutTitleSavesNothing() {
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
