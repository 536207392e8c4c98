/*
 * Opens the star store, which is HelpScreen, from Home and checks it against BillingClient's
 * static test Store. With no store, setup reports BILLING_UNAVAILABLE and nothing is granted. With
 * a catalog, the prices show, and a bought pack whose signature fails is logged and skipped. Owned
 * packs are granted nothing while consuming fails, and once consuming succeeds they are granted
 * and removed from the store. A last test drives SignatureVerifier directly with a freshly
 * generated RSA key.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import it.brinolix.arcadeorcs.billing.SignatureVerifier;
import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.HelpScreen;
import it.brinolix.arcadeorcs.screen.HomeScreen;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The star store opened from Home, through BillingManager and SignatureVerifier. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @After
    public void noStore() {
        // The store is static, so it is cleared to keep one test's catalog and purchases from
        // reaching the next.
        BillingClient.setStore(null);
    }

    /** Starts on Home (no calibration, today's gift taken). */
    private static Host home() {
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true)
                .putLong("dategift", System.currentTimeMillis()).commit();
        return Host.start();
    }

    private static void openStore(Host host) {
        assertTrue(host.waitFor(() -> !host.actor("topPanel").hasActions(), 20));
        host.tap("buttonShop");
        assertTrue(host.waitFor(() -> host.screen() instanceof HelpScreen
                && !host.actor("panelGroup").hasActions(), 20));
    }

    private static String price(Host host, int pack) {
        return ((Label) host.actor("labelPriceCristal" + pack)).getText().toString();
    }

    /**
     * The token is derived from the SKU so that consuming can find the purchase again. The fixed
     * signature was not made for this text, so the billing code reports it bad.
     */
    private static Purchase purchase(String sku) {
        return new Purchase("{\"productId\":\"" + sku + "\"}", "c2lnbmF0dXJl", "token-" + sku, sku,
                Purchase.PurchaseState.PURCHASED);
    }

    @Test
    public void withoutAStoreNothingCanBeBought() {
        Host host = home();
        openStore(host);
        // Setup answers later on the main looper, so the response code is polled.
        assertTrue(host.waitFor(() -> host.game().billing.getResponseCode()
                == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, 10));
        assertFalse(host.game().premium);
        host.tap("buttonCristal1");
        host.run(0.5f);
        // Without a store the price label shows 0.00, and the tap grants no stars.
        assertEquals("0.00", price(host, 1));
        assertEquals(0, Host.prefs().getInt("starpoints", 0));
        host.tap("buttonPaused");
        assertTrue(host.screen() instanceof HomeScreen);
    }

    @Test
    public void pricesShowAndABoughtPackWithoutAValidSignatureGrantsNothing() {
        BillingClient.Store store = new BillingClient.Store();
        store.skus.add(new SkuDetails("sku2500", "0,99 €"));
        store.skus.add(new SkuDetails("sku5000", "1,99 €"));
        store.skus.add(new SkuDetails("sku25000", "9,99 €"));
        // Every billing flow delivers this pack, whatever button is tapped.
        store.flowPurchases.add(purchase("sku2500"));
        BillingClient.setStore(store);
        Host host = home();
        // premium turns true only once setup reaches a store; without one it stays false.
        assertTrue(host.waitFor(() -> host.game().premium, 10));
        openStore(host);
        assertTrue(host.waitFor(() -> price(host, 1).equals("0,99 €"), 10));
        assertEquals("1,99 €", price(host, 2));
        assertEquals("9,99 €", price(host, 3));

        host.tap("buttonCristal1");
        assertTrue(host.waitFor(() -> ShadowLog.getLogsForTag("BillingManager").stream()
                .anyMatch(l -> l.msg.endsWith("but signature is bad. Skipping...")), 10));
        host.run(0.5f);
        SharedPreferences prefs = Host.prefs();
        assertEquals(0, prefs.getInt("starpoints", 0));
        // The default is true, so ads must not have been switched off for a skipped purchase.
        assertTrue(prefs.getBoolean("showads", true));
    }

    @Test
    public void ownedPacksAreGrantedOnlyOnceConsumedAndAnEmptyCatalogSaysSo() {
        BillingClient.Store store = new BillingClient.Store();
        store.owned.add(purchase("sku2500"));
        store.owned.add(purchase("sku5000"));
        store.owned.add(purchase("sku25000"));
        // Any code other than OK makes consuming fail and leaves the purchases owned.
        store.consumeCode = 6;
        BillingClient.setStore(store);
        Host host = home();
        SharedPreferences prefs = Host.prefs();
        openStore(host);
        String noItems = host.activity.getString(R.string.error_no_skus);
        // The catalog is empty, so every price label shows error_no_skus instead.
        assertTrue(host.waitFor(() -> price(host, 1).equals(noItems), 10));
        assertEquals(noItems, price(host, 2));
        assertEquals(noItems, price(host, 3));
        host.run(0.5f);
        assertEquals(0, prefs.getInt("starpoints", 0));
        // While consuming fails nothing is granted: the stars stay at 0 and sawopen is never
        // written.
        assertFalse(prefs.contains("sawopen"));

        // With consuming now OK, reopening the store runs the owned packs again. Together they
        // give 32500 stars and 3000 xp, turn ads off and unlock these items, and consuming removes
        // each from owned, so none is granted twice.
        store.consumeCode = BillingClient.BillingResponseCode.OK;
        host.tap("buttonPaused");
        openStore(host);
        assertTrue(host.waitFor(() -> prefs.getInt("starpoints", 0) == 32500, 10));
        assertEquals(3000, prefs.getInt("xppoints", 0));
        assertFalse(prefs.getBoolean("showads", true));
        assertEquals("[{\"saw\":2},{\"saw\":4},{\"saw\":8},{\"saw\":11},{\"saw\":12}]",
                prefs.getString("sawopen", ""));
        assertEquals("[{\"wall\":12}]", prefs.getString("wallopen", ""));
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void signatureVerifierAcceptsOnlyTheTextSignedWithItsKey() throws Exception {
        // The pair is generated here, so only its private key can produce a signature that
        // verifies.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String text = "{\"productId\":\"sku2500\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(text.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(SignatureVerifier.verifyPurchase(key, text, signature));
        // Changing the text, the signature, or giving an empty key or text, or a null signature,
        // must all be refused. A malformed key throws IOException instead of returning false.
        assertFalse(SignatureVerifier.verifyPurchase(key, text.replace("2500", "25000"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, text, "AAAAA"));
        assertFalse(SignatureVerifier.verifyPurchase("", text, signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, "", signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, text, null));
        assertThrows(IOException.class, () -> SignatureVerifier.verifyPurchase("AAAA", text, signature));
    }
}
