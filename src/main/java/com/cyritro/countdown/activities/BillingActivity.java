/*
 * An abstract activity base that owns a PurchaseManager and handles its purchase callbacks. The
 * manager is created in onCreate, connected in each onResume when not connected, and disconnected
 * in onDestroy. The activity answers the manager's queries and events: it supplies a single
 * product id, turns errors and info messages into alert dialogs, and shows or hides one shared
 * progress dialog. The restore, purchase and product-load callbacks do nothing here and return
 * false where a value is needed, so subclasses override them to react.
 */
package com.cyritro.countdown.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.iap.IapError;
import app.iap.PurchaseCallback;
import app.iap.PurchaseManager;
import app.iap.ProductItem;

import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BillingActivity extends AppCompatActivity implements PurchaseCallback {

    /**
     * Created once in onCreate and reused by every showProgress/hideProgress call, so those must
     * not run before onCreate.
     */
    private ProgressDialog progressDialog;
    /**
     * Protected so subclasses can drive purchases; it is only valid after onCreate has run.
     */
    protected PurchaseManager billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v("TADAPP_COUNTDOWN", "onCreate() starting");
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);

        // The activity is passed both as the context and as the PurchaseCallback, so the manager's
        // events arrive at the overrides in this class.
        billingHelper = new PurchaseManager(this,this);

        Log.v("TADAPP_COUNTDOWN", "onCreate() completed");
    }

    @Override
    protected void onDestroy() {
        // Disconnects only an open connection; this pairs with the conditional connect in
        // onResume.
        if(billingHelper.isConnected()) {
            billingHelper.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.v("TADAPP_COUNTDOWN", "onPause() starting");
        super.onPause();
        Log.v("TADAPP_COUNTDOWN", "onPause() completed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause leaves the connection open, so this only connects on the first resume or when
        // the connection is no longer open.
        if(!billingHelper.isConnected()) {
            billingHelper.connect();
        }
    }

    /**
     * Builds a new list on each call holding exactly one product id, so only that product is ever
     * offered.
     */
    @Override
    public Collection<String> getSkus() {

        Log.v("TADAPP_COUNTDOWN", "getProductIDs() starting");
        List<String> skuList = new ArrayList<>();
        skuList.add("countdown_basic_upgrade");

        Log.v("TADAPP_COUNTDOWN", "getProductIDs() completed");
        return skuList;
    }

    @Override
    public void onClosed() {
        Log.d("TADAPP_COUNTDOWN", "serviceDisconnected() starting");
        Log.d("TADAPP_COUNTDOWN", "serviceDisconnected() completed");
    }

    @Override
    public void onRestoreStarted() {

    }

    @Override
    public void onRestoreComplete() {


    }

    @Override
    public boolean onProductRestored(ProductItem productItem) {
        return false;
    }

    @Override
    public void onPurchaseStarted() {



    }

    @Override
    public boolean onProductPurchased(ProductItem productItem) {
        return false;
    }

    @Override
    public void onProductsLoaded(Collection<ProductItem> cachedProducts) {



    }


    @Override
    public void onError(IapError error, String message) {
        Log.v("TADAPP_COUNTDOWN", "error() starting");
        // Logs the message with the enum constant's name, then shows the message alone in a dialog
        // titled "Error".
        Log.e("TADAPP_COUNTDOWN", "Error: " + message + " (" + error.name() + ")");
        showMessageDialog("Error", message);
        Log.v("TADAPP_COUNTDOWN", "error() completed");
    }

    private void setAdsHidden(boolean adsHidden) {
        // Persists the flag through PreferencesHelper using this activity as the context.
        PreferencesHelper.setAdsHidden(this, adsHidden);
    }

    protected void hideAds() {
        // Only ever sets the flag to true; this class has no path that shows ads again.
        setAdsHidden(true);
    }

    private void showProgressBar(String message) {

        Log.v("TADAPP_COUNTDOWN", "showProgressBar() starting");
        progressDialog.setMessage(message);
        // Reuses the single dialog, so each call replaces the message of any dialog already
        // showing.
        progressDialog.show();

        Log.v("TADAPP_COUNTDOWN", "showProgressBar() completed");
    }

    private void hideProgressBar() {

        Log.v("TADAPP_COUNTDOWN", "hideProgressBar() starting");

        // Cancels the shared dialog whether or not it is showing.
        progressDialog.cancel();

        Log.v("TADAPP_COUNTDOWN", "hideProgressBar() completed");
    }

    protected void showAlertDialog(String title, String message, String button) {

        Log.v("TADAPP_COUNTDOWN", "showAlertDialog() starting");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside taps do nothing; only the button dismisses the
        // dialog.
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(button, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();

        Log.v("TADAPP_COUNTDOWN", "showAlertDialog() completed");
    }

    protected void showMessageDialog(String title, String message) {
        // Errors and info messages share the same button label resource.
        showAlertDialog(title, message, getResources().getString(R.string.activity_upgrade_dialog_box_button_label));
    }

    /**
     * Shows the progress dialog with a working message.
     * Subclasses can override this method for their own needs.
     */
    @Override
    public void showProgress() {

        Log.v("TADAPP_COUNTDOWN", "activityStarting() starting");

        // The "Working..." text is hard-coded rather than taken from resources.
        showProgressBar("Working...");

        Log.v("TADAPP_COUNTDOWN", "activityStarting() completed");
    }

    /**
     * Hides the progress dialog.
     * Subclasses can override this method for their own needs.
     */
    @Override
    public void hideProgress() {

        Log.v("TADAPP_COUNTDOWN", "activityCompleted() starting");

        hideProgressBar();

        Log.v("TADAPP_COUNTDOWN", "activityCompleted() completed");
    }

    /**
     * Shows an info dialog
     *
     * @param message A message to display in the dialog
     */
    @Override
    public void showMessage(String message) {
        Log.i("TADAPP_COUNTDOWN", "Info was called");
        // Shows the message in a dialog with the fixed title "Info".
        showMessageDialog("Info", message);
    }
}
