package com.android.billingclient.api;

/** The tests' hands on the billing stand-in: what the account owns and how its purchase sheet ends. */
public final class TestBilling {

    public static void own(String sku) {
        BillingClient.OWNED.add(new Purchase(sku, System.currentTimeMillis()));
    }

    public static void endSheetWith(int responseCode) {
        BillingClient.sheetAnswer = responseCode;
    }

    public static void reset() {
        BillingClient.OWNED.clear();
        BillingClient.sheetAnswer = BillingClient.BillingResponseCode.USER_CANCELED;
    }
}
