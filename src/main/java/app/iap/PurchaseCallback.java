package app.iap;

import java.util.Collection;

public interface PurchaseCallback {

    void hideProgress();
    void showProgress();
    void showMessage(String message);

    Collection<String> getSkus();

    void onClosed();

    /**
     * The purchase response was successful
     * @return true if the purchase was successful
     */
    boolean onProductPurchased(ProductItem item);

    /**
     * Response for restore product list was successful
     * @return true if the product list was restored
     */
    boolean onProductRestored(ProductItem item);

    /**
     * Called when products have been loaded
     */
    void onProductsLoaded(Collection<ProductItem> products);

    /**
     * The store reported an error
     */
    void onError(IapError error, String message);

    /**
     * A purchase flow is being started
     */
    void onPurchaseStarted();
    void onRestoreStarted();
    void onRestoreComplete();
}
