package app.iap;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.R;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper which handles connection with native store
 */
public class PurchaseManager implements e_2, k, j {

    private final Activity activity;
    private final com.android.billingclient.api.c_2 billingClient;
    private final PurchaseCallback listener;
    private final Map<String, ProductItem> products;

    /**
     * Handles the shared purchase logic
     */
    public PurchaseManager(@NonNull Activity activity, @NonNull PurchaseCallback listener) {
        this.activity = activity;
        this.listener = listener;
        products = new HashMap<>();

        com.android.billingclient.api.c_2.a_2 builder = com.android.billingclient.api.c_2.e(activity);
        builder.b();
        builder.c(this);
        billingClient = builder.a();
    }

    @AnyThread
    private void acknowledgePurchase(@NonNull final h_2 purchase) {

        if(purchase.f()) {
            return;
        }

        com.android.billingclient.api.b_2 listener = new com.android.billingclient.api.b_2() {

            @Override
            public void a(@NonNull g_2 billingResult) {
                Log.d("APPLOG", "onAcknowledgePurchaseResponse: " + billingResult.b());
            }
        };
        // purchase state 1: purchased
        boolean purchased = purchase.b() == 1;
        if(purchased && !purchase.f()) {
            com.android.billingclient.api.a_2.a_3 builder = com.android.billingclient.api.a_2.b();
            builder.b(purchase.c());
            com.android.billingclient.api.a_2 params = builder.a();
            billingClient.a(params, listener);
        }
    }

    @AnyThread
    private void handlePurchases(@Nullable List<h_2> purchases) {
        if(purchases != null) {
            Log.d("APP-IAP", "Handling purchase");

            for (h_2 purchase : purchases) {
                if (purchase.b() == 1) {
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    @Nullable
    private ProductItem findProduct(@NonNull h_2 purchase) {
        String sku = purchase.e();
        return productForSku(sku);
    }

    @Nullable
    private ProductItem findProduct(@NonNull i record) {
        String sku = record.e();
        return productForSku(sku);
    }

    @Nullable
    private ProductItem productForSku(String sku) {
        return products.get(sku);
    }

    private void queryProducts() {
        Log.v("APP-IAP", "Initialising product list");
        Collection<String> skus = listener.getSkus();
        List<String> list = new ArrayList<>(skus);
        m.a_2 builder = m.c();
        builder.b(list);
        builder.c("inapp");
        billingClient.h(builder.a(), new n() {

            @Override
            public void a(@NonNull g_2 billingResult, @NonNull List<l> productDetails) {
                int responseCode = billingResult.b();
                if(responseCode == 0) {
                    if(productDetails.size() < 1) {
                        listener.onError(IapError.PRODUCTS_ERROR, "Store returned invalid list of products");
                    }

                    for (l product : productDetails) {
                        ProductItem item = new ProductItem(product);
                        products.put(item.getProductId(), item);
                    }
                    listener.onProductsLoaded(products.values());
                }
                else {
                    listener.onError(IapError.PRODUCTS_ERROR, activity.getResources().getString(R.string.iap_product_unavailable));
                }
                listener.hideProgress();
            }
        });
    }

    @WorkerThread
    private void queryPurchases() {

        h_2.a_2 result = billingClient.g("inapp");
        int responseCode = result.c();
        if (responseCode != 0) {
            Log.w("APP-IAP", result.a().a());
        } else {
            List<h_2> purchases = result.b();
            handlePurchases(purchases);
        }
    }

    @Override
    public void a(@NonNull g_2 billingResult, @Nullable List<h_2> purchases) {
        Log.v("APP-IAP", "Received purchase response");
        listener.hideProgress();
        String responseMessage;
        int responseCode = billingResult.b();
        // response codes: 0 ok, 1 user cancelled, 7 item already owned
        switch(responseCode) {
            case 7:
                Log.i("APP-IAP", "User already owns item");
                Log.d("APP-IAP", "Response code: " + billingResult.b());
                Log.d("APP-IAP", "Debug message: " + billingResult.a());
                responseMessage = "You already have purchased this item. Please restore your purchases";
                listener.showMessage(responseMessage);
                break;
            case 1:
                Log.i("APP-IAP", "User cancelled");
                responseMessage = "User cancelled store transaction";
                listener.showMessage(responseMessage);
                break;
            case 0:
                Log.d("APP-IAP", "Response code: " + billingResult.b());
                Log.d("APP-IAP", "Debug message: " + billingResult.a());
                if(purchases == null) {
                    listener.onError(IapError.PRODUCTS_ERROR, "Store returned null list");
                }
                else if(purchases.size() != 0) {
                    for (h_2 purchase : purchases) {
                        // purchase states: 1 purchased, 2 pending
                        switch(purchase.b()) {
                            case 1:
                                ProductItem item = findProduct(purchase);
                                listener.onProductPurchased(item);
                                acknowledgePurchase(purchase);
                                break;
                            case 2:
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
                Log.e("APP-IAP", "Purchase error");
                listener.onError(IapError.PURCHASE_ERROR, activity.getResources().getString(R.string.iap_purchase_error));
                break;
        }
    }

    @Override
    public void b(@NonNull g_2 billingResult, @Nullable List<i> records) {
        Log.v("APP-IAP", "Received purchase history response");
        listener.hideProgress();
        if(records.size() == 0) {
            listener.showMessage(activity.getResources().getString(R.string.iap_missing_item));
            return;
        }

        int responseCode = billingResult.b();
        if (responseCode != 0) {
            listener.onError(IapError.RESTORE_ERROR, activity.getResources().getString(R.string.iap_restore_error));
        }
        else {
            for (i record : records) {
                ProductItem item = findProduct(record);
                if(item != null) {
                    item.setPurchaseTime(record.b());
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
    public void c(@NonNull g_2 billingResult) {
        if (billingResult.b() == 0) {
            queryProducts();
            queryPurchases();
        }
        else {
            listener.hideProgress();
            listener.onError(IapError.CONNECTION_ERROR, "Error connecting to store");
        }
    }

    @Override
    public void d() {
        listener.onError(IapError.CONNECTION_ERROR, activity.getResources().getString(R.string.iap_connection_failure));
        listener.hideProgress();
        listener.onClosed();
    }

    public void disconnect() {
        Log.d("APP-IAP", "Closing connection");
        if(isConnected()) {
            billingClient.b();
        }
        listener.onClosed();
    }

    public boolean isConnected() {
        return billingClient != null && billingClient.c();
    }

    public void connect() {
        Log.v("APP-IAP", "Opening connection");
        listener.showProgress();
        billingClient.i(this);
    }

    public void restorePurchases() {
        Log.v("APP-IAP", "Starting restore purchase");

        if(!isConnected()) {
            listener.onError(IapError.CONNECTION_ERROR, "Not connected");
            return;
        }

        listener.showProgress();
        listener.onRestoreStarted();
        billingClient.f("inapp", this);
    }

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
            l details = item.details;
            f_2.a_2 builder = f_2.e();
            builder.b(details);
            f_2 billingFlowParams =  builder.a();
            billingClient.d(activity, billingFlowParams);
        }
        else {
            Log.w("APP-IAP", "Missing product SKU");
        }
    }

}
