/*
 * Drives IabHelper through its static entry points against a BillingClient that reads owned
 * purchases from testPurchases and products for sale from testProducts. Each callback the helper
 * makes into the game is recorded in order in ShadowAppNativeCalls.calls. setUp clears the
 * singleton and both lists, puts two products on sale and builds a ChoicesActivity. Most tests
 * then call initialized() so that only calls made after setup are compared. Work posted to the
 * main looper runs only when idle() drains it, so some assertions read state before idle() and
 * again after it.
 */
package com.evdero.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.evdero.choices.AppNativeCalls;
import com.evdero.choices.ChoicesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** In-app purchases as the native game drives them through IabHelper's JNI entry points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IabHelperTest.ShadowAppNativeCalls.class)
public class IabHelperTest {
    /** The game's side: hands out its SKU lists and records what it is told. */
    @Implements(AppNativeCalls.class)
    public static class ShadowAppNativeCalls {
        /**
         * Static so that it outlives each shadow call; setUp clears it, and assertions compare its
         * entries in order.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Holds the last purchase passed to AppNativeCallsNotifyPurchaseCompleted, and stays null
         * until one comes.
         */
        static Purchase purchase;

        @Implementation
        public static String[] AppNativeCallsGetConsumableSkus() {
            // sell never lists "no_such_pack", so the game asks for a SKU that Play does not
            // offer.
            return new String[] {"gems", "no_such_pack"};
        }

        @Implementation
        public static String[] AppNativeCallsGetSubscriptionSkus() {
            return new String[] {"vip"};
        }

        @Implementation
        public static void AppNativeCallsNotifyBoughtInventoryLoaded(Inventory inventory) {
            // TreeSet sorts the SKUs so the recorded text does not depend on inventory order, for
            // example "bought [gems, vip]".
            calls.add("bought " + new TreeSet<>(inventory.getAllOwnedSkus()));
        }

        @Implementation
        public static void AppNativeCallsNotifySkuInventoryLoaded(Inventory inventory) {
            calls.add("skus " + new TreeSet<>(inventory.mSkuMap.keySet()) + " owned " + new TreeSet<>(inventory.getAllOwnedSkus()));
        }

        @Implementation
        public static void AppNativeCallsNotifyPurchaseCompleted(Purchase p, boolean success) {
            purchase = p;
            // A null purchase is recorded as "purchase null false", which is how unpaid and
            // refused flows appear in the assertions.
            calls.add("purchase " + (p == null ? null : p.getSku()) + " " + success);
        }

        @Implementation
        public static void AppNativeShowGoogleBillingConnectionIssueDialog() {
            calls.add("dialog");
        }
    }

    private ActivityController<ChoicesActivity> controller;

    @Before
    public void setUp() throws JSONException {
        // Clearing the singleton makes each test begin with an uninitialized helper; otherwise one
        // from an earlier test would carry over.
        IabHelper.gInstance = null;
        BillingClient.testPurchases.clear();
        BillingClient.testProducts.clear();
        sell("gems", "inapp", "$0.99", 990000L);
        sell("vip", "subs", "$4.99", 4990000L);
        ShadowAppNativeCalls.calls.clear();
        // setup() takes the activity through create, start and resume, and
        // stateAndDisposeOnDestroy later drives the rest of its lifecycle through this controller.
        controller = Robolectric.buildActivity(ChoicesActivity.class).setup();
    }

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        BillingClient.testProducts.clear();
    }

    private static void idle() {
        // Runs every task waiting on the paused main looper, so callbacks the helper posted there
        // run now, in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Test code only: the account owns this purchase at Play ("autoRenewing" marks a subscription). */
    private static com.android.billingclient.api.Purchase own(String sku, String token, boolean subscription) throws JSONException {
        // Builds the purchase JSON by hand: the token also forms the order id, and a subscription
        // differs only by its autoRenewing field.
        com.android.billingclient.api.Purchase p = new com.android.billingclient.api.Purchase("{\"orderId\":\"GPA." + token
                + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"" + (subscription ? ",\"autoRenewing\":true" : "") + "}", "sig");
        // Adding the purchase here makes the account own it for the rest of the test, including
        // purchase flows started afterwards.
        BillingClient.testPurchases.add(p);
        return p;
    }

    /** Test code only: Play sells this product (the app's catalog at Play). */
    private static void sell(String sku, String type, String price, long micros) throws JSONException {
        // price_amount_micros is the price times one million, so $0.99 is 990000 and $4.99 is
        // 4990000.
        BillingClient.testProducts.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", "USD").toString()));
    }

    /**
     * Initializes the helper and drains the looper, then clears the recorded calls so the test
     * compares only what follows setup.
     */
    private static void initialized() {
        IabHelper.initializeIab();
        idle();
        ShadowAppNativeCalls.calls.clear();
    }

    @Test
    public void setupHandsTheOwnedPurchasesToTheGame() {
        IabHelper.initializeIab();
        idle();
        // Setup reports two inventories in order: owned purchases first (none here), then priced
        // SKUs, which leave out "no_such_pack" because it is not on sale.
        assertEquals(List.of("bought []", "skus [gems, vip] owned []"), ShadowAppNativeCalls.calls);
    }

    @Test
    public void requestProductsHandsOnePricedInventory() {
        initialized();
        IabHelper.requestProducts();
        idle();
        // Only the priced inventory is reported again; requestProducts does not repeat the
        // owned-purchases callback.
        assertEquals(List.of("skus [gems, vip] owned []"), ShadowAppNativeCalls.calls);
        assertEquals("$4.99", IabHelper.getSkuInventory().getSkuDetails("vip").getPrice());
    }

    @Test
    public void unknownSkuIsLeftOutAndItsPurchaseRefused() throws JSONException {
        initialized();
        IabHelper.requestProducts();
        idle();
        // Play does not sell it: the game's list leaves it out, and even a payment for it is not taken.
        own("no_such_pack", "tok-9", false);
        // Even though a payment for it exists at Play, the flow ends with a null purchase and
        // success false.
        IabHelper.startPurchaseFlow("no_such_pack");
        idle();
        assertEquals(List.of("skus [gems, vip] owned []", "purchase null false"), ShadowAppNativeCalls.calls);
        // hasTransaction() being false shows that the refusal closed the flow instead of leaving
        // it open.
        assertFalse(IabHelper.gInstance.hasTransaction());
    }

    @Test
    public void unpaidPurchaseIsReportedAsAFailure() {
        initialized();
        // No purchase for "gems" is in testPurchases, so the flow reports a null purchase and
        // failure.
        IabHelper.startPurchaseFlow("gems");
        idle();
        assertEquals(List.of("purchase null false"), ShadowAppNativeCalls.calls);
        assertFalse(IabHelper.gInstance.hasTransaction());
    }

    @Test
    public void paidPurchaseReachesTheGame() throws JSONException {
        initialized();
        // The purchase is owned before the flow starts, so the flow finds it and succeeds.
        own("gems", "tok-1", false);
        IabHelper.startPurchaseFlow("gems");
        idle();
        assertEquals(List.of("purchase gems true"), ShadowAppNativeCalls.calls);
        assertEquals("tok-1", ShadowAppNativeCalls.purchase.getToken());
        // The expected item type is "inapp", the type that sell gave "gems".
        assertEquals("inapp", ShadowAppNativeCalls.purchase.mItemType);
        // A successful flow also adds the purchase to the helper's purchase inventory.
        assertNotNull(IabHelper.getPurchaseInventory().getPurchase("gems"));
    }

    @Test
    public void consumesItemsAndAcknowledgesSubscriptions() throws JSONException {
        // All three purchases are owned before initialization so that the setup query finds them;
        // "coins" is owned but never put on sale.
        own("gems", "tok-1", false);
        own("coins", "tok-2", false);
        com.android.billingclient.api.Purchase vip = own("vip", "tok-3", true);
        initialized();
        Inventory owned = IabHelper.getPurchaseInventory();
        // After setup the helper keeps the subscription's token apart, in
        // mCurrentSubscriptionToken.
        assertEquals("tok-3", IabHelper.gInstance.mCurrentSubscriptionToken);

        // A consume that comes while a purchase flow is open waits for the flow to end.
        IabHelper.startPurchaseFlow("vip");
        IabHelper.consumeSku("gems");
        // The consume has not run yet: before idle() the "vip" flow is still open.
        assertNotNull(owned.getPurchase("gems"));
        idle();
        // After idle() the flow ends and the held consume runs, so "gems" leaves the inventory and
        // testPurchases drops from three to two.
        assertNull(owned.getPurchase("gems"));
        assertEquals(2, BillingClient.testPurchases.size());

        // A subscription is acknowledged: it stays owned at Play.
        IabHelper.consumeSku("vip");
        idle();
        assertNull(owned.getPurchase("vip"));
        // Acknowledging removes "vip" from the local inventory but leaves the same Purchase object
        // in testPurchases.
        assertTrue(BillingClient.testPurchases.contains(vip));

        // Play no longer owns it: the consume fails and the purchase stays.
        BillingClient.testPurchases.clear();
        IabHelper.consumeSku("coins");
        idle();
        assertNotNull(owned.getPurchase("coins"));
        // The failed consume still closes its transaction, so nothing stays pending.
        assertFalse(IabHelper.gInstance.hasTransaction());
    }

    @Test
    public void inventoryWaitsForEveryQuery() throws JSONException {
        own("gems", "tok-1", false);
        own("vip", "tok-2", true);
        initialized();
        IabHelper.requestProducts();
        idle();
        // One SKU inventory holds both the in-app purchase and the subscription as owned, because
        // it is reported only after both queries have answered.
        assertEquals(List.of("skus [gems, vip] owned [gems, vip]"), ShadowAppNativeCalls.calls);

        // The client went away: the owned-items query fails once, and a later answer changes nothing.
        IabHelper helper = IabHelper.gInstance;
        helper.dispose();
        List<IabResult> results = new ArrayList<>();
        Inventory inventory = new Inventory();
        // The session expects 2 answers and shares one counter; its listener collects each result
        // it is given.
        SessionInfo session = new SessionInfo(helper, "owned items", new AtomicInteger(), 2, (r, inv) -> results.add(r), inventory);
        // The helper is disposed, so this query fails and reports the session's result at once.
        helper.queryPurchases(inventory, "inapp", session);
        helper.querySkuDetails("inapp", inventory, List.of("gems"), session);
        // Exactly one result, with response code -1008: the later querySkuDetails answer adds
        // nothing.
        assertEquals(1, results.size());
        assertEquals(-1008, results.get(0).mResponse);
    }

    @Test
    public void stateAndDisposeOnDestroy() {
        // Before initializeIab, neither the helper nor the purchase inventory is set.
        assertFalse(IabHelper.isInitialized());
        assertFalse(IabHelper.hasPurchaseInventory());
        initialized();
        assertTrue(IabHelper.isInitialized());
        assertTrue(IabHelper.isIabSupported());
        assertTrue(IabHelper.hasFetchedPurchaseInventory() && IabHelper.hasPurchaseInventory());
        assertTrue(IabHelper.hasFetchedSkuInventory() && IabHelper.hasSkuInventory());
        // getResponseDesc formats a code as the number, a colon and the text, for negative helper
        // codes as well as non-negative billing codes.
        assertEquals("-1005:User cancelled", IabHelper.getResponseDesc(-1005));
        assertEquals("7:Item Already Owned", IabHelper.getResponseDesc(7));

        // The activity goes while a purchase flow is open: the billing client ends when the flow does.
        IabHelper.startPurchaseFlow("gems");
        controller.pause().stop().destroy();
        // Right after destroy the helper still reports initialized, because the purchase flow is
        // open.
        assertTrue(IabHelper.isInitialized());
        idle();
        // Once the looper runs, the flow ends, and then the billing client is ended and set to
        // null.
        assertFalse(IabHelper.isInitialized());
        assertNull(IabHelper.gInstance.mBillingClient);
    }

    @Test
    public void lostServiceReconnectsThenAsksTheGame() {
        initialized();
        IabHelper helper = IabHelper.gInstance;
        // The disconnect listener is called by hand after the connection ends, as on a dropped
        // service.
        helper.mBillingClient.endConnection();
        helper.mClientStartListener.onBillingServiceDisconnected();
        idle();
        // Within the retry count the helper reconnects and runs setup again, so the game gets both
        // inventories once more.
        assertTrue(helper.mBillingClient.isReady());
        assertEquals(List.of("bought []", "skus [gems, vip] owned []"), ShadowAppNativeCalls.calls);

        // With mNumSetupRetries set to 3, the next disconnect does not reconnect; the game is
        // asked to show its connection dialog instead.
        helper.mNumSetupRetries = 3;
        helper.mBillingClient.endConnection();
        helper.mClientStartListener.onBillingServiceDisconnected();
        idle();
        assertFalse(helper.mBillingClient.isReady());
        // Index 2 follows the two inventory calls recorded after the first reconnect.
        assertEquals("dialog", ShadowAppNativeCalls.calls.get(2));
    }
}
