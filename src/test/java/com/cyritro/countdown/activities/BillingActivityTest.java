/*
 * Checks the upgrade and restore screens against the test billing client. TestBilling sets what
 * the account owns and how the purchase sheet ends. Each test starts from an empty account, and
 * each click is expected to show a dialog whose title and message report the outcome, with the
 * paid flag in preferences checked afterwards.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.TestBilling;
import com.cyritro.countdown.PreferencesHelper;
import com.cyritro.countdown.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Before
    public void freshAccount() {
        // Clears owned purchases and sets the sheet back to ending in a user cancel, so no test
        // sees another's purchase.
        TestBilling.reset();
    }

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idling delivers the billing answers that the screen waits for after setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Joins the dialog's title and message as "title: message", the form the assertions
        // compare.
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void upgradeScreenShowsTheProductTitle() {
        UpgradeAppActivity activity = open(UpgradeAppActivity.class);
        assertEquals("Countdown Upgrade", ((TextView) activity.findViewById(R.id.upgrade_price)).getText().toString());
    }

    @Test
    public void unpaidPurchaseLeavesTheFlagOff() {
        UpgradeAppActivity activity = open(UpgradeAppActivity.class);
        // With no answer set, the sheet ends as cancelled, so the flag stays off.
        assertEquals("Info: User cancelled store transaction", click(activity, R.id.upgrade_button));
        assertFalse(PreferencesHelper.isPaidUser(activity));
    }

    @Test
    public void paidPurchaseSetsTheFlag() {
        TestBilling.endSheetWith(BillingResponseCode.OK);
        UpgradeAppActivity activity = open(UpgradeAppActivity.class);
        assertEquals("Success: The purchase was successful", click(activity, R.id.upgrade_button));
        assertTrue(PreferencesHelper.isPaidUser(activity));
    }

    @Test
    public void storeErrorShowsTheErrorDialog() {
        TestBilling.endSheetWith(BillingResponseCode.ERROR);
        UpgradeAppActivity activity = open(UpgradeAppActivity.class);
        assertEquals("Error: " + activity.getString(R.string.iap_purchase_error), click(activity, R.id.upgrade_button));
        assertFalse(PreferencesHelper.isPaidUser(activity));
    }

    @Test
    public void restoreBringsBackAnOwnedUpgrade() {
        // Owning the upgrade's product id is what restore looks for.
        TestBilling.own("countdown_basic_upgrade");
        RestorePurchaseAppActivity activity = open(RestorePurchaseAppActivity.class);
        assertEquals("Success: The restore was successful", click(activity, R.id.restore_purchase));
        assertTrue(PreferencesHelper.isPaidUser(activity));
    }

    @Test
    public void restoreWithEmptyHistorySaysTheItemIsMissing() {
        RestorePurchaseAppActivity activity = open(RestorePurchaseAppActivity.class);
        // An empty history leads to the missing-item message and leaves the flag off.
        assertEquals("Info: " + activity.getString(R.string.iap_missing_item), click(activity, R.id.restore_purchase));
        assertFalse(PreferencesHelper.isPaidUser(activity));
    }
}
