/*
 * Wraps a store SkuDetails record so callers can read its title and SKU; the SKU doubles as the
 * product id used as the lookup key.
 */
package app.iap;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

@SuppressWarnings("ALL") public class ProductItem {

    /**
     * Package-visible so PurchaseManager can pass these same details into the billing flow.
     */
    final SkuDetails details;

    public ProductItem(@NonNull SkuDetails details) {
        super();
        this.details = details;
    }

    @SuppressWarnings("WeakerAccess")
    public String getTitle() {
        return details.getTitle();
    }

    @SuppressWarnings("WeakerAccess")
    public String getProductId() {
        return details.getSku();
    }

    void setPurchaseTime(long purchaseTime) {
        //Do nothing. Intentionally empty
    }
}
