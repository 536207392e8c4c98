// Stand-in for Play Billing's BillingClient: no store on this machine, so setup answers
// BILLING_UNAVAILABLE; only a test may set up a Store, which the calls then answer from.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** A store a test sets up; the client answers from it once connected. */
    public static final class Store {
        public final List<SkuDetails> skus = new ArrayList<>();
        public final List<Purchase> owned = new ArrayList<>();
        public int flowCode = BillingResponseCode.OK;
        public final List<Purchase> flowPurchases = new ArrayList<>();
        public int consumeCode = BillingResponseCode.OK;
    }

    private static Store store;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /** For tests only; null (the default) means no store. */
    public static void setStore(Store s) {
        store = s;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted here, whereas Play Billing's build throws an
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static int code() {
        return store == null ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK;
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener l) {
        ready = store != null;
        BillingResult result = new BillingResult(code());
        later(() -> l.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * skuType is ignored, so every owned purchase comes back, whereas Play Billing returns only
     * those of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(code(), store == null ? null : new ArrayList<>(store.owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        Store s = store;
        List<SkuDetails> list = new ArrayList<>();
        if (s != null) {
            for (SkuDetails d : s.skus) {
                if (params.skus.contains(d.getSku())) {
                    list.add(d);
                }
            }
        }
        later(() -> l.onSkuDetailsResponse(new BillingResult(code()), s == null ? null : list));
    }

    /**
     * Any flow delivers the store's flowPurchases, whatever item params names, and opens no
     * purchase screen, unlike Play Billing.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Store s = store;
        if (s != null) {
            BillingResult result = new BillingResult(s.flowCode);
            List<Purchase> list = new ArrayList<>(s.flowPurchases);
            later(() -> listener.onPurchasesUpdated(result, list));
        }
        return new BillingResult(code());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Store s = store;
        int c = s == null ? BillingResponseCode.BILLING_UNAVAILABLE : s.consumeCode;
        if (c == BillingResponseCode.OK) {
            s.owned.removeIf(p -> p.getPurchaseToken().equals(params.token));
        }
        later(() -> l.onConsumeResponse(new BillingResult(c), params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Store s = store;
        if (s != null) {
            for (Purchase p : s.owned) {
                if (p.getPurchaseToken().equals(params.token)) {
                    p.acknowledged = true;
                }
            }
        }
        later(() -> l.onAcknowledgePurchaseResponse(new BillingResult(code())));
    }
}
