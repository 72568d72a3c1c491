package app.iap;

/**
 * Types of errors which the IAPs can generate
 */
public enum IapError {
    CONNECTION_ERROR,
    PRODUCTS_ERROR,
    PURCHASE_ERROR,
    RESTORE_ERROR
}
