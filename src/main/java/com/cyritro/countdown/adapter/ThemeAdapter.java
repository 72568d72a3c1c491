/*
 * Shows every theme as a card sorted by its localized name, and keeps one selected theme plus its
 * card's checkbox so a tap can move the check. Tapping an ordinary theme records it and leaves the
 * screen with onBackPressed; getSelectedThemeId and getSelectedThemeName then report it. The photo
 * theme, priority 131, needs a paid user and granted storage permission, and then runs CropImage's
 * picker and cropper. The host activity must pass their results to handleActivityResult, which
 * stores the cropped image's URI for getPhotoUri and then leaves the screen. The photo path casts
 * the activity to ThemeSelectorActivity, so it must be one.
 */
package com.cyritro.countdown.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.cyritro.countdown.R;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.activities.ThemeSelectorActivity;
import com.cyritro.countdown.activities.UpgradeAppActivity;
import com.cyritro.countdown.viewholders.ThemeViewHolder;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    private final Context context;
    /**
     * Used to start the picker and cropper, to request permission and to leave the screen.
     */
    private final Activity activity;

    private final List<Theme> themes;
    private Theme selectedTheme;
    /**
     * Checkbox of the selected card, set when that card is bound or tapped, so the next tap can
     * uncheck it. It stays null until such a card is bound.
     */
    private CheckBox selectedCheckBox = null;
    /**
     * Set only when a crop returns RESULT_OK, so getPhotoUri returns null before that.
     */
    private Uri photoUri;
    private ImageView previewImage;

    public ThemeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        ThemeManager themesManager = ThemeManager.getInstance();
        // Copy the theme list
        themes = new ArrayList<>(themesManager.getThemes());
        // Sort the list in alphabetical order
        Collections.sort(themes, (lhs, rhs) -> {
            // String.compareTo orders by character code, not by locale rules; for example "Zebra"
            // sorts before "apple" because 'Z' is 90 and 'a' is 97.
            String leftThemeName = context.getResources().getString(lhs.getNameResId());
            String rightThemeName = context.getResources().getString(rhs.getNameResId());
            return leftThemeName.compareTo(rightThemeName);
        });

        // Theme 0 is selected initially
        selectedTheme = themesManager.getTheme(0);
    }


    private Theme getSelectedTheme() {
        return selectedTheme;
    }

    public String getPhotoUri() {
        if(photoUri != null) {
            return photoUri.toString();
        }
        return null;
    }


    private void startImagePicker() {
        CropImage.startPickImageActivity(activity);
    }

    private void startCropping(Uri uri) {
        // A random UUID file name in the app's files directory means each crop writes a new file
        // rather than replacing an earlier one.
        String uuid = UUID.randomUUID().toString();
        File file = new File(activity.getFilesDir(), uuid);
        Uri destinationUri = Uri.fromFile(file);
        CropImage.ActivityBuilder builder = CropImage.activity(uri);
        builder.setFixAspectRatio(true);
        // With a fixed aspect ratio, the crop window stays at 3:2.
        builder.setAspectRatio(3, 2);
        builder.setOutputUri(destinationUri);
        builder.start(activity);
    }

    public int getSelectedThemeId() {
        // The priority works as the theme's id here: card tags and ThemeManager.getTheme lookups
        // in this class all use it.
        return getSelectedTheme().getPriority();
    }

    public String getSelectedThemeName() {
        return context.getString(getSelectedTheme().getNameResId());
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_theme, parent, false);

        return new ThemeViewHolder(row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        Theme theme = themes.get(position);
        holder.themeName.setText(context.getString(theme.getNameResId()));
        holder.iconImage.setImageResource(theme.getBannerResId());
        // Checked state is set on every bind because a recycled card may still show an old check.
        holder.themeCheckBox.setChecked((theme.getPriority() == selectedTheme.getPriority()));
        // The click handler reads this tag back to find the theme for the card.
        holder.themeCheckBox.setTag(theme.getPriority());

        if(theme.getPriority() == selectedTheme.getPriority()) {
            // Binding the selected card points selectedCheckBox at its current view, which may be
            // a recycled one.
            selectedCheckBox = holder.themeCheckBox;
        }

        holder.themeCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is found inside the tapped card, and its tag gives the theme for
                // this card.
                CheckBox tmpCheckBox = v.findViewById(R.id.theme_checkBox);
                int currentTheme = (Integer) tmpCheckBox.getTag();
                Theme t = ThemeManager.getInstance().getTheme(currentTheme);

                tmpCheckBox.setChecked(true);
                // Uncheck the old card
                if(selectedCheckBox != null && selectedCheckBox != tmpCheckBox) {
                    // The reference check skips unchecking when the same card is tapped again.
                    selectedCheckBox.setChecked(false);
                }

                // Check if the user has selected the photo option
                if(t.getPriority() == 131) {
                    // Only paid users may pick their own photos
                    if(PreferencesHelper.isPaidUser(v.getContext())) {
                        // Check for permission. If not present, raise a permission request
                        if(((ThemeSelectorActivity)activity).permissionGranted) {
                            // The selection is recorded before the picker starts, so the photo
                            // theme is already selected when the crop comes back and the screen
                            // closes.
                            selectedCheckBox = tmpCheckBox;
                            selectedTheme = t;
                            previewImage = holder.iconImage;
                            startImagePicker();
                        } else {
                            ((ThemeSelectorActivity)activity).requestStoragePermission();
                        }
                    } else {
                        // Unpaid users get the upgrade dialog instead, and the recorded selection
                        // stays as it was.
                        showPhotoThemeDialog(v.getContext());
                    }

                } else {
                    selectedCheckBox = tmpCheckBox;
                    selectedTheme = t;
                    // An ordinary theme is settled in one tap, so the screen closes right away.
                    activity.onBackPressed();
                }
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the image picker
        if(requestCode == 200) {
            if(resultCode == Activity.RESULT_OK) {
                // Cropping starts only when no storage permission is needed. Otherwise, on Android
                // M and later, a permission request with code 201 is raised, and no crop starts in
                // this call.
                Uri imageUri = CropImage.getPickImageResultUri(context, data);
                // Check if permission is required for storage
                if(CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    }
                } else {
                    startCropping(imageUri);
                }
            }
        }
        // Result of the cropper
        if(requestCode == 203) {
            if(resultCode == Activity.RESULT_OK) {
                // The cropped image's URI is stored before the screen closes, so getPhotoUri can
                // return it.
                photoUri = CropImage.getActivityResult(data).getUri();
                Log.d("Debug", "Debug data " + photoUri);
                activity.onBackPressed();
            }
        }
    }

    public void showPhotoThemeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.custom_photo_theme_purchase_title);
        builder.setMessage(R.string.custom_photo_theme_purchase_message);

        builder.setPositiveButton(R.string.goToSettings, (dialog, which) -> {
            Intent intent = new Intent(context, UpgradeAppActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the given context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        // Cancel closes the theme screen as well as the dialog.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            activity.onBackPressed();
        });

        builder.create().show();
    }

}
