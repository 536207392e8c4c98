/*
 * Wraps the Play Billing client for one activity. It connects to the client, queries owned in-app
 * purchases, launches purchase flows, consumes purchase tokens and looks up SKU details. Every
 * operation goes through runWhenConnected: it runs at once if the connected flag is set, and
 * otherwise it starts a connection and runs from the setup callback once setup succeeds. setup
 * must be called before anything that reports back, because it stores the PurchaseListener that
 * every callback uses. Updated purchases are checked by signature, collected in the shared
 * purchases list and acknowledged when needed.
 */
package it.brinolix.arcadeorcs.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Overwritten by every constructor call, so it refers to the most recently created manager.
     */
    public static BillingManager instance;
    public BillingClient billingClient;
    /**
     * Result code of the latest connection attempt, stored for both success and failure; it is 0
     * until the first setup callback arrives.
     */
    private int responseCode;
    /**
     * Rebuilt on each successful onPurchasesUpdated, so it holds only verified purchases in the
     * PURCHASED state from that update.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Set on successful setup and cleared on disconnect; runWhenConnected reads it to decide
     * whether it must reconnect first.
     */
    private boolean connected;
    private final Activity activity;
    private PurchaseListener listener;
    /**
     * One callback instance is shared by every acknowledgement request from handlePurchase.
     */
    private AcknowledgePurchaseResponseListener purchaseListener;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface PurchaseListener {
        /**
         * Receives either the filtered list from onPurchasesUpdated or the list straight from a
         * purchase query.
         */
        void onPurchasesLoaded(List<Purchase> purchases);

        /**
         * Gets the token and response code reported by consumeAsync.
         */
        void onConsumed(String purchaseToken, int billingResponseCode);

        /**
         * Runs after a successful connection and before the purchase query that setup starts.
         */
        void onSetupFinished();
    }

    public BillingManager(Activity activity) {
        Log.d("BillingManager", "Creating Billing client.");
        instance = this;
        this.activity = activity;
        // setListener(this) routes purchase results to onPurchasesUpdated, and the builder needs
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases().setListener(this).build();

        purchaseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };

    }

    /**
     * When not connected, each call starts a new connection and the task runs only if that setup
     * returns OK. If setup fails, the task is never run.
     */
    private void runWhenConnected(final Runnable executeWhenConnected) {
        if (connected) {
            executeWhenConnected.run();
        } else {
            connect(executeWhenConnected);
        }
    }

    /**
     * A purchase that fails the signature check is neither stored nor acknowledged. A purchase in
     * any state other than PURCHASED, such as pending, is logged but not stored. Acknowledgement
     * is requested only for stored purchases that are not yet acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchases.add(purchase);
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, purchaseListener);
            }
        }

        Log.d("BillingManager", "Got a verified purchase: " + purchase);

    }

    /**
     * Clears the shared list and passes the query's own list to the listener without going through
     * handlePurchase; nothing happens if the client was released or the code isn't OK.
     */
    private void processInventory(Purchase.PurchasesResult result) {
        if (billingClient != null) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("BillingManager", "Query inventory was successful.");
                purchases.clear();
                listener.onPurchasesLoaded(result.getPurchasesList());
            }
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases.clear();
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            listener.onPurchasesLoaded(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }


    /**
     * The consume callback is built first so the deferred runnable can capture it; the result
     * reaches the listener given to setup.
     */
    public void consume(final String token) {
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {

                listener.onConsumed(s, billingResult.getResponseCode());
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        });

    }

    /**
     * The client is ended and dropped only when it reports ready; otherwise the reference stays.
     */
    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The purchase outcome arrives later through onPurchasesUpdated, not from this call;
     * skuDetails is expected from querySkuDetails.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()

                                .setSkuDetails(skuDetails)
                                .build();

                billingClient.launchBillingFlow(activity, purchaseParams)
                        .getResponseCode();
            }
        });
    }

    /**
     * Queries owned INAPP purchases synchronously on the calling thread and logs how long the call
     * took; setup runs this automatically after connecting.
     */
    public void queryPurchases2() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    processInventory(purchasesResult);
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }

            }
        };

        runWhenConnected(queryToExecute);
    }

    /**
     * Query sku details for the provided sku type
     */
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsResponseListener skuDetailsListener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(skuType);

                billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        skuDetailsListener.onSkuDetailsResponse(billingResult, list);
                    }
                });
            }
        });
    }

    /**
     * Start a setup of the Billing client connection
     */
    public void setup(PurchaseListener inventoryFinishedListener) {
        listener = inventoryFinishedListener;
        connect(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished();
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                queryPurchases2();
            }
        });
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {


            return SignatureVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY",
                    signedData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }

    }

    /**
     * The task runs only when setup returns OK, and a null task is allowed. A disconnect clears
     * the flag, so the next runWhenConnected call reconnects.
     */
    public void connect(final Runnable executeOnConnectedService) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                responseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    BillingManager.this.connected = true;
                    if (executeOnConnectedService != null) {
                        executeOnConnectedService.run();
                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingManager.this.connected = false;

            }
        });

    }
}
