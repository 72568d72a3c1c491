/*
 * Restores an earlier purchase from a screen with a single button. The button calls
 * restorePurchases on the billingHelper inherited from BillingActivity. Restored products come
 * back through onProductRestored, where only the "countdown_basic_upgrade" id hides ads and shows
 * a success dialog.
 */
package com.cyritro.countdown.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import app.iap.ProductItem;

import com.cyritro.countdown.R;

public class RestorePurchaseAppActivity extends BillingActivity {

    @Override
    public boolean onProductRestored (ProductItem productItem) {
        Log.v("EXAMPLEAPP_COUNTDOWN", "restorePurchaseSuccessful() starting");
        boolean restored = false;

        // Any other product id shows an error dialog, and the method returns false.
        if ("countdown_basic_upgrade".equals(productItem.getProductId())) {
           hideAds();
            restored = true;

           showMessageDialog("Success", "The restore was successful");
        } else {
           showMessageDialog("Error", "No Product");
        }

        Log.v("EXAMPLEAPP_COUNTDOWN", "restorePurchaseSuccessful() completed");

        return restored;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("EXAMPLEAPP_COUNTDOWN", "onCreate() starting");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_app);

        Button restorePurchaseButton = findViewById(R.id.restore_purchase);

        restorePurchaseButton.setOnClickListener(view -> {
            billingHelper.restorePurchases();
        });

        Log.v("EXAMPLEAPP_COUNTDOWN", "onCreate() completed");
    }
}
