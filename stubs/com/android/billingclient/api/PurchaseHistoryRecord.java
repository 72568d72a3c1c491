/* Stand-in for Google Play Billing's PurchaseHistoryRecord: the latest purchase of a product. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String sku;
    private final long purchaseTime;

    PurchaseHistoryRecord(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
