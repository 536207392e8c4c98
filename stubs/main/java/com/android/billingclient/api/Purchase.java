// Stand-in for Play Billing's Purchase: a purchase a test's store holds.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String json, signature, token, sku;
    private final int state;
    boolean acknowledged;

    /**
     * The fields are taken as given; Play Billing's Purchase(json, signature) parses the token,
     * product and state out of the JSON.
     */
    public Purchase(String json, String signature, String token, String sku, int state) {
        this.json = json;
        this.signature = signature;
        this.token = token;
        this.sku = sku;
        this.state = state;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
