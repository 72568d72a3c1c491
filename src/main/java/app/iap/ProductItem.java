package app.iap;

import androidx.annotation.NonNull;

import com.android.billingclient.api.l;

@SuppressWarnings("ALL") public class ProductItem {

    final l details;

    public ProductItem(@NonNull l details) {
        super();
        this.details = details;
    }

    @SuppressWarnings("WeakerAccess")
    public String getTitle() {
        return details.b();
    }

    @SuppressWarnings("WeakerAccess")
    public String getProductId() {
        return details.c();
    }

    void setPurchaseTime(long purchaseTime) {
        //Do nothing. Intentionally empty
    }
}
