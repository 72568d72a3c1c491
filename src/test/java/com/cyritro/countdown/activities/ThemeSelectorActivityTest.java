/*
 * Tests the theme picker through its RecyclerView of cards, which is laid out by hand and tapped
 * by the name each card shows. The first test checks that the cards are sorted and that picking a
 * built-in theme returns its id and name with no image. For an unpaid user, the photo card shows a
 * dialog that leads to the upgrade screen. For a paid user, the photo card leads to an image pick
 * and then a crop, and the test feeds each result back to the picker. The picker's final result is
 * then passed to the event editor and saved, and the stored theme id and image URI are checked.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract.EventContract;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeSelectorActivityTest {

    /**
     * Measuring and laying out at exact sizes attaches a view for every card, so names and tap can
     * reach each card by child index.
     */
    private static ThemeSelectorActivity open() {
        ThemeSelectorActivity activity = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.theme_recycler_view);
        // Tall enough for every card
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return activity;
    }

    /**
     * Names are read in child order. The tests take this to be display order, since the list is
     * laid out from its top with every card attached.
     */
    private static List<String> names(ThemeSelectorActivity activity) {
        RecyclerView list = activity.findViewById(R.id.theme_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.theme_name)).getText().toString());
        }
        return names;
    }

    private static void tap(ThemeSelectorActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.theme_recycler_view);
        // For an unknown name, indexOf returns -1 and getChildAt gives null, so the click throws
        // and the test fails at once.
        list.getChildAt(names(activity).indexOf(name)).performClick();
        // Idling runs the work the click posted, such as finishing the screen or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themesAreSortedAndTheChosenOneIsReturned() {
        ThemeSelectorActivity activity = open();
        List<String> names = names(activity);
        List<String> sorted = new ArrayList<>(names);
        // Sorting with null uses natural String order, which is case-sensitive, so the shown names
        // must already be in exactly that order.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertTrue(names.contains("Christmas") && names.contains("My Photo"));

        tap(activity, "Christmas");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default of 0 would reveal a missing extra. Christmas comes back as theme 40, and a
        // built-in theme carries no image extra.
        assertEquals(40, shadow.getResultIntent().getIntExtra("theme_id", 0));
        assertEquals("Christmas", shadow.getResultIntent().getStringExtra("theme_name"));
        assertNull(shadow.getResultIntent().getStringExtra("theme_image"));
    }

    @Test
    public void unpaidPhotoTapOffersTheUpgrade() {
        ThemeSelectorActivity activity = open();
        tap(activity, "My Photo");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo theme", shadowOf(dialog).getTitle().toString());
        // The dialog's positive button is expected to start the upgrade screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpgradeAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paidPhotoIsPickedAndCroppedToThreeByTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the user marked paid and storage permissions granted, the photo tap goes straight
        // to the image pick that is asserted below.
        PreferencesHelper.setPaidUser(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The image is 300 by 100 pixels, a 3:1 ratio, so a 3:2 crop must narrow it: keeping
            // the height of 100 gives a width of 150.
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ThemeSelectorActivity activity = open();
        tap(activity, "My Photo");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        // Returning the picked file's URI as the pick result makes the picker start its crop
        // request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper activity is only created. The test relays whatever result code and intent it
        // set during creation back to the picker.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The photo theme comes back as id 131, and its image extra holds a file URI whose path is
        // opened directly below.
        assertEquals(131, shadowOf(activity).getResultIntent().getIntExtra("theme_id", 0));
        Uri image = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("theme_image"));
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(image.getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(150, cropped.getWidth());
        assertEquals(100, cropped.getHeight());

        // The editor shows the photo and saves it with the theme
        EditEventActivity editor = EditEventActivityTest.fillNew("Us", false);
        // The picker's result intent is handed to the editor as if the editor's own theme request
        // had returned it.
        EditEventActivityTest.pick(editor, R.id.theme_selection_container, ThemeSelectorActivity.class, shadowOf(activity).getResultIntent());
        assertNotNull(((ImageView) editor.findViewById(R.id.theme_image)).getDrawable());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        try (Cursor cursor = app.getContentResolver().query(EventContract.contentUri, null, null, null, null)) {
            // This test inserts no other countdown, so the first row is the one the editor saved.
            cursor.moveToFirst();
            Countdown saved = new Countdown(cursor);
            assertEquals(131, saved.getThemeId());
            assertEquals(image.toString(), saved.getCustomImageUri());
        }
    }
}
