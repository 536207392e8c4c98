// Stand-in for Play Billing's SkuDetails: a product id and its price text.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku, price;

    /**
     * Play Billing's SkuDetails is built from the product JSON instead.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
