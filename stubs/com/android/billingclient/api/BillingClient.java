/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, billing 3.x),
 * which no registry here serves; only the members the app calls, under the library's names.
 * It sells the products of its CATALOG to an account that owns nothing: the purchase sheet it
 * stands for ends without payment (USER_CANCELED) and the purchase history is empty. Answers
 * arrive on the main looper, as the library's do.
 * Test-only: OWNED (the account's purchases) and sheetAnswer (how a purchase sheet ends) are
 * package-private; only code in this package can change them, and such code exists only among
 * the tests (src/test/java/com/android/billingclient/api/TestBilling.java).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's products, as the store describes them. */
    private static final String[] CATALOG = {
        "{\"productId\":\"countdown_basic_upgrade\",\"type\":\"inapp\",\"title\":\"Countdown Upgrade\","
            + "\"price\":\"$1.99\",\"description\":\"No ads, photo themes, more countdowns and widgets\"}"
    };

    static final List<Purchase> OWNED = new ArrayList<>();
    static int sheetAnswer = BillingResponseCode.USER_CANCELED;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here, while the library's client uses it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK on the next main-looper turn and never calls onBillingServiceDisconnected,
     * whereas the library's connection to the Play Store can fail with other codes or drop later.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        // Products come only from the fixed CATALOG, not from the Play Store, so a requested sku
        // outside it is simply left out of the list.
        for (String json : CATALOG) {
            try {
                SkuDetails details = new SkuDetails(json);
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), ownedOfType(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedOfType(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getPurchaseTime()));
        }
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /** Shows the purchase sheet; how it ends reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen appears and the activity is unused, unlike the library; the outcome
        // is sheetAnswer, ITEM_ALREADY_OWNED for a product already in OWNED, or
        // SERVICE_DISCONNECTED before setup.
        String sku = params.getSkuDetails().getSku();
        int answer = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : owns(sku) ? BillingResponseCode.ITEM_ALREADY_OWNED : sheetAnswer;
        List<Purchase> bought = new ArrayList<>();
        if (answer == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(sku, System.currentTimeMillis());
            OWNED.add(purchase);
            bought.add(purchase);
        }
        main.post(() -> purchasesListener.onPurchasesUpdated(result(answer), bought));
        return result(ready ? BillingResponseCode.OK : answer);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : OWNED) {
            if (ready && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = result(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static List<Purchase> ownedOfType(String skuType) {
        // every product of the catalog is an in-app product
        return SkuType.INAPP.equals(skuType) ? new ArrayList<>(OWNED) : new ArrayList<>();
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing response " + code);
    }
}
