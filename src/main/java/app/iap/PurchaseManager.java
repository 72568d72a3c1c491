/*
 * Wraps a Play Billing client and reports every store event to one PurchaseCallback. connect()
 * starts the connection; on successful setup, the SKU details for the callback's SKUs are loaded
 * asynchronously into the products map, and already owned purchases are queried and acknowledged.
 * purchase(sku) launches the billing flow for a loaded product, and the result arrives in
 * onPurchasesUpdated. restorePurchases() queries purchase history and matches each record against
 * the same map. Both purchase and restore can only find products after the SKU details response
 * has filled the map.
 */
package app.iap;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.R;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper which handles connection with native store
 */
public class PurchaseManager implements BillingClientStateListener, PurchasesUpdatedListener, PurchaseHistoryResponseListener {

    /**
     * Used as the billing client context, as the source of error strings and as the host that
     * launchBillingFlow presents on.
     */
    private final Activity activity;
    private final com.android.billingclient.api.BillingClient billingClient;
    private final PurchaseCallback listener;
    /**
     * Keyed by SKU and filled only in the SKU details callback; until then every lookup returns
     * null.
     */
    private final Map<String, ProductItem> products;

    /**
     * Handles the shared purchase logic
     */
    public PurchaseManager(@NonNull Activity activity, @NonNull PurchaseCallback listener) {
        this.activity = activity;
        this.listener = listener;
        products = new HashMap<>();

        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(activity);
        // The billing library requires pending purchases to be enabled before build; setListener
        // routes purchase results to onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
    }

    @AnyThread
    private void acknowledgePurchase(@NonNull final Purchase purchase) {

        if(purchase.isAcknowledged()) {
            return;
        }

        // The acknowledgement result is only logged and never reaches the PurchaseCallback.
        com.android.billingclient.api.AcknowledgePurchaseResponseListener listener = new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {

            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.d("APPLOG", "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
            }
        };
        // purchase state 1: purchased
        boolean purchased = purchase.getPurchaseState() == 1;
        // Only purchases in the purchased state are acknowledged; pending ones are left alone.
        if(purchased && !purchase.isAcknowledged()) {
            com.android.billingclient.api.AcknowledgePurchaseParams.Builder builder = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            com.android.billingclient.api.AcknowledgePurchaseParams params = builder.build();
            billingClient.acknowledgePurchase(params, listener);
        }
    }

    @AnyThread
    private void handlePurchases(@Nullable List<Purchase> purchases) {
        // A null list is ignored without reporting anything.
        if(purchases != null) {
            Log.d("APP-IAP", "Handling purchase");

            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1) {
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    @Nullable
    private ProductItem findProduct(@NonNull Purchase purchase) {
        String sku = purchase.getSku();
        return productForSku(sku);
    }

    @Nullable
    private ProductItem findProduct(@NonNull PurchaseHistoryRecord record) {
        String sku = record.getSku();
        return productForSku(sku);
    }

    /**
     * Returns null for any SKU the store did not return in the details query, or for any SKU
     * requested before that query completes.
     */
    @Nullable
    private ProductItem productForSku(String sku) {
        return products.get(sku);
    }

    private void queryProducts() {
        Log.v("APP-IAP", "Initialising product list");
        // The SKUs are read from the callback on each query and copied, because the params builder
        // takes a List.
        Collection<String> skus = listener.getSkus();
        List<String> list = new ArrayList<>(skus);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list);
        // "inapp" limits the query to one-time products, so subscriptions are never loaded.
        builder.setType("inapp");
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<SkuDetails> productDetails) {
                int responseCode = billingResult.getResponseCode();
                if(responseCode == 0) {
                    // An empty result is reported as an error, yet the loop and onProductsLoaded
                    // still run, so the callback receives whatever the map already holds.
                    if(productDetails.size() < 1) {
                        listener.onError(IapError.PRODUCTS_ERROR, "Store returned invalid list of products");
                    }

                    for (SkuDetails product : productDetails) {
                        ProductItem item = new ProductItem(product);
                        // Putting by SKU replaces an existing entry, so a repeated query refreshes
                        // products instead of duplicating them.
                        products.put(item.getProductId(), item);
                    }
                    // values() is a view backed by the map, so later puts show through it.
                    listener.onProductsLoaded(products.values());
                }
                else {
                    listener.onError(IapError.PRODUCTS_ERROR, activity.getResources().getString(R.string.iap_product_unavailable));
                }
                // Runs on both branches, closing the progress shown by connect().
                listener.hideProgress();
            }
        });
    }

    @WorkerThread
    private void queryPurchases() {

        // The owned purchases are read in one blocking call. This happens while the product query
        // started just before is still pending.
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        int responseCode = result.getResponseCode();
        // A failed query is only logged; the callback is not told.
        if (responseCode != 0) {
            Log.w("APP-IAP", result.getBillingResult().getDebugMessage());
        } else {
            List<Purchase> purchases = result.getPurchasesList();
            handlePurchases(purchases);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.v("APP-IAP", "Received purchase response");
        // Closes the progress shown by purchase().
        listener.hideProgress();
        String responseMessage;
        int responseCode = billingResult.getResponseCode();
        // response codes: 0 ok, 1 user cancelled, 7 item already owned
        switch(responseCode) {
            case 7:
                Log.i("APP-IAP", "User already owns item");
                Log.d("APP-IAP", "Response code: " + billingResult.getResponseCode());
                Log.d("APP-IAP", "Debug message: " + billingResult.getDebugMessage());
                responseMessage = "You already have purchased this item. Please restore your purchases";
                listener.showMessage(responseMessage);
                break;
            case 1:
                Log.i("APP-IAP", "User cancelled");
                responseMessage = "User cancelled store transaction";
                listener.showMessage(responseMessage);
                break;
            case 0:
                Log.d("APP-IAP", "Response code: " + billingResult.getResponseCode());
                Log.d("APP-IAP", "Debug message: " + billingResult.getDebugMessage());
                // A success code with a null or empty list is reported as an error rather than
                // ignored.
                if(purchases == null) {
                    listener.onError(IapError.PRODUCTS_ERROR, "Store returned null list");
                }
                else if(purchases.size() != 0) {
                    for (Purchase purchase : purchases) {
                        // purchase states: 1 purchased, 2 pending
                        switch(purchase.getPurchaseState()) {
                            case 1:
                                // item is null when the SKU was not among the loaded details, and
                                // it is passed to the callback as is. Acknowledgement follows the
                                // notification.
                                ProductItem item = findProduct(purchase);
                                listener.onProductPurchased(item);
                                acknowledgePurchase(purchase);
                                break;
                            case 2:
                                // Pending purchases trigger onRestoreComplete and are not
                                // acknowledged.
                                listener.onRestoreComplete();
                                break;
                            default:
                                break;
                        }
                    }
                }
                else {
                    listener.onError(IapError.PRODUCTS_ERROR, "Store returned zero products");
                }
                break;
            default:
                // Every code other than 0, 1 or 7 falls here with a generic purchase error string.
                Log.e("APP-IAP", "Purchase error");
                listener.onError(IapError.PURCHASE_ERROR, activity.getResources().getString(R.string.iap_purchase_error));
                break;
        }
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> records) {
        Log.v("APP-IAP", "Received purchase history response");
        listener.hideProgress();
        // An empty history shows the missing-item message before the response code is checked.
        if(records.size() == 0) {
            listener.showMessage(activity.getResources().getString(R.string.iap_missing_item));
            return;
        }

        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            listener.onError(IapError.RESTORE_ERROR, activity.getResources().getString(R.string.iap_restore_error));
        }
        else {
            // Each record whose product is unknown, or which the callback declines, shows the
            // missing-item message. For example, three records with one unknown SKU show it once.
            for (PurchaseHistoryRecord record : records) {
                ProductItem item = findProduct(record);
                if(item != null) {
                    // ProductItem ignores this value.
                    item.setPurchaseTime(record.getPurchaseTime());
                    if(listener.onProductRestored(item)) {
                        Log.i("APP-IAP", "Product restored successfully");
                        continue;
                    }
                }
                else {
                    Log.w("APP-IAP", "Missing product");
                }
                listener.showMessage(activity.getResources().getString(R.string.iap_missing_item));
            }
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // Product details arrive asynchronously, while owned purchases are queried
            // immediately. The progress is hidden later, in the SKU details callback.
            queryProducts();
            queryPurchases();
        }
        else {
            listener.hideProgress();
            listener.onError(IapError.CONNECTION_ERROR, "Error connecting to store");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect is attempted; the callback is closed, and connect() must be called again.
        listener.onError(IapError.CONNECTION_ERROR, activity.getResources().getString(R.string.iap_connection_failure));
        listener.hideProgress();
        listener.onClosed();
    }

    public void disconnect() {
        Log.d("APP-IAP", "Closing connection");
        // endConnection is only called on a ready client, but onClosed is called every time.
        if(isConnected()) {
            billingClient.endConnection();
        }
        listener.onClosed();
    }

    public boolean isConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public void connect() {
        Log.v("APP-IAP", "Opening connection");
        // This progress is hidden either by a failed setup or by the SKU details response.
        listener.showProgress();
        billingClient.startConnection(this);
    }

    public void restorePurchases() {
        Log.v("APP-IAP", "Starting restore purchase");

        // Without a ready client, an error is reported and no progress is shown.
        if(!isConnected()) {
            listener.onError(IapError.CONNECTION_ERROR, "Not connected");
            return;
        }

        listener.showProgress();
        listener.onRestoreStarted();
        billingClient.queryPurchaseHistoryAsync("inapp", this);
    }

    /**
     * Needs a ready connection and a product loaded under this SKU. For an unknown SKU, only a log
     * line is written and the callback gets no event.
     */
    public void purchase(String sku) {
        Log.v("APP-IAP", "Starting purchase");
        if(!isConnected()) {
            listener.onError(IapError.CONNECTION_ERROR, "Not connected");
            return;
        }
        ProductItem item = productForSku(sku);

        if(item != null) {
            listener.showProgress();
            listener.onPurchaseStarted();
            SkuDetails details = item.details;
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(details);
            BillingFlowParams billingFlowParams =  builder.build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
        else {
            Log.w("APP-IAP", "Missing product SKU");
        }
    }

}
