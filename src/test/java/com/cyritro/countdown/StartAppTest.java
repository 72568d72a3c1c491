/*
 * Drives the app the way a user would. It resolves and starts the launcher activity, adds three
 * countdowns through the editor and its pickers, then draws the list into target/screen.png and
 * prints every visible text. Each picker is built from the intent the editor started, tapped, and
 * its result handed back to the editor, so the editor sees what a real picker would return. The
 * list is paused while the editor runs and resumed afterwards, the same way an activity is covered
 * and uncovered.
 */
package com.cyritro.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.activities.EditEventActivity;
import com.cyritro.countdown.activities.LocationSelectionActivity;
import com.cyritro.countdown.activities.ThemeSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.function.Consumer;

/**
 * The start command (README): launches the app as the manifest declares it, adds three countdowns
 * the way a user does, draws the list into target/screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /** The list loads its rows off the main thread: waits until it shows the given number. */
    private static void awaitRows(Activity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.countdowns_recycler_view);
        // Waits at most 300 rounds of 10 ms, about 3 s, and returns silently if the rows never
        // arrive, leaving the screenshot to show the shortfall.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() < rows); i++) {
            Thread.sleep(10);
            // Each round idles the main looper so that rows posted from the background reach the
            // adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and newlines become spaces, so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void layOut(View view, int height) {
        // The screen is 360 dp wide at xhdpi, a density of 2, so 720 px. The 1280 px height used
        // for the root comes from 640 dp in the same way.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, height);
    }

    /** Runs the picker the editor asked for, lets the user tap there, and hands its answer back. */
    private static <T extends Activity> T pick(EditEventActivity edit, int row, Class<T> picker, Consumer<T> tap) {
        edit.findViewById(row).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker is built from the editor's own request, so it receives the extras the editor
        // sent.
        T activity = Robolectric.buildActivity(picker, request).setup().get();
        tap.accept(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's result code and intent go back to the editor as the answer to that same
        // request.
        shadowOf(edit).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** The + button, a title, a theme, a city, a date some days ahead, Save. */
    private static void add(ActivityController<?> list, String title, String theme, String city, int days, boolean weeks) {
        list.get().findViewById(R.id.floating_action_button).performClick();
        // The list is paused while the editor is in front, so that resume can reload it.
        list.pause();
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.title)).setText(title);
        pick(edit, R.id.theme_selection_container, ThemeSelectorActivity.class, themes -> {
            RecyclerView grid = themes.findViewById(R.id.theme_recycler_view);
            // A height of 20000 px lets the grid lay out every theme tile, since it only creates
            // children for the space it has.
            layOut(grid, 20000);
            // Every tile whose name equals the theme is clicked.
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (theme.equals(((TextView) grid.getChildAt(i).findViewById(R.id.theme_name)).getText().toString())) {
                    grid.getChildAt(i).performClick();
                }
            }
        });
        pick(edit, R.id.location_selection_container, LocationSelectionActivity.class, cities -> {
            ((SearchView) cities.findViewById(R.id.city_search_toolbar_search_view)).setQuery(city, false);
            ListView found = cities.findViewById(R.id.list);
            // The first search result's row is created and clicked, standing for a user's tap on
            // it.
            found.getAdapter().getView(0, null, found).performClick();
        });
        edit.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // The target is the given number of days from today, so the countdowns stay in the future
        // on any run.
        day.add(Calendar.DATE, days);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the chosen date to the editor before the save.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) edit.findViewById(R.id.show_weeks)).setChecked(weeks);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Resuming the list shows the new row once it has loaded.
        list.resume();
    }

    @Test
    public void start() throws Exception {
        // Robolectric has created the application the manifest names
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent finds the activity the manifest marks as the entry point,
        // rather than naming a class.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        System.out.println("Launcher activity: " + launcher.name);
        launch.setClassName(app, launcher.name);
        ActivityController<? extends Activity> list = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup();
        add(list, "Summer holiday", "Vacation", "Lisbon", 60, true);
        add(list, "Mum's birthday", "Birthday", "Adelaide", 9, false);
        add(list, "Product launch", "Launch", "San Francisco", 2, false);
        Activity activity = list.get();
        awaitRows(activity, 3);

        View root = activity.getWindow().getDecorView().getRootView();
        // The decor view is measured and laid out at the screen's pixel size before drawing,
        // because nothing has sized it yet.
        layOut(root, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must exist when
        // the test runs.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (target/screen.png):");
        printTexts(root);
    }
}
