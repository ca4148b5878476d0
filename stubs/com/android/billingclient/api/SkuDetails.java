/*
 * Stand-in for Google Play Billing's SkuDetails (the library is not served): a product the stand-in
 * BillingClient names back when asked. It is no store, so it knows no price (an empty string).
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    /**
     * Package-private and built from a product id and type, where Play Billing's public
     * constructor parses the product's JSON string.
     */
    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    /** No store answers here, so there is no price. */
    public String getPrice() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " (" + type + ")";
    }
}
