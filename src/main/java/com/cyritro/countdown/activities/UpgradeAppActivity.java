/*
 * Offers the single basic upgrade. The button starts a purchase through billingHelper from
 * BillingActivity, onProductsLoaded fills the price label from the store's product list, and
 * onProductPurchased hides ads once the upgrade is bought.
 */
package com.cyritro.countdown.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import app.iap.ProductItem;

import com.cyritro.countdown.R;

import java.util.Collection;

public class UpgradeAppActivity extends BillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("TADAPP_COUNTDOWN", "onCreate() starting");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_app);

        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(view -> {
            // The product id must match the ids checked in onProductsLoaded and
            // onProductPurchased.
            billingHelper.purchase("countdown_basic_upgrade");
        });
    }

    @Override
    public void onProductsLoaded(Collection<ProductItem> details) {
        Log.v("TADAPP_COUNTDOWN", "storeReady() starting");

        for (ProductItem item : details) {
            // Only the upgrade product fills the label, and with its title; any other product is
            // only logged.
            if ("countdown_basic_upgrade".equals(item.getProductId())) {
                ((TextView)findViewById(R.id.upgrade_price)).setText(item.getTitle());
            } else {
                Log.w("TADAPP_COUNTDOWN", "Unexpected products returned from store");
            }
        }
        Log.v("TADAPP_COUNTDOWN", "storeReady() completed");
    }

    @Override
    public boolean onProductPurchased(ProductItem purchase) {
        Log.v("TADAPP_COUNTDOWN", "purchaseSuccessful() starting");
        boolean res = false;

        // Only the upgrade id hides ads and makes the method return true.
        if ("countdown_basic_upgrade".equals(purchase.getProductId())) {
            hideAds();
            res = true;
        }

        // The success dialog is shown for any purchased product, including ones with another id,
        // which return false.
        showMessageDialog("Success", "The purchase was successful");
        Log.v("TADAPP_COUNTDOWN", "purchaseSuccessful() completed");
        return res;
    }
}
