/*
 * Drives the game bridge's static billing calls NPAForCocos2dx.billingRequestProducts,
 * billingPayment, billingFinish and billingRestore, each made with a tag. The answers are read
 * back through Screens.results, with the tag and the number of answers expected. setUp sells
 * gem_100 and gem_500 at both the stamp server and Play, resets the vendor manager and the
 * screens' SDK, and creates the bridge for a new activity. Purchases the vendor should report as
 * paid are added with paidAtVendor before the call that is meant to find them.
 */
package com.callalin.platform.store;

import static kr.co.callalin.toy.android.ui.Screens.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.callalin.platform.store.billing.LogListener;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.Processor;
import com.callalin.platform.store.billing.ProcessingListener;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.server.StampServer;

import kr.co.callalin.npaccount.NPAForCocos2dx;
import kr.co.callalin.toy.android.ui.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The store's jobs as the game runs them: the bridge's billing calls, answered through
 * onNPAResult, against the stamp server and Play Billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = Screens.Natives.class)
public class StoreBillingBridgeTest {
    private StampServer server;

    @Before
    public void setUp() throws Exception {
        server = StampServer.start();
        BillingClient.testProducts.clear();
        sell(server, "gem_100", "$1.99");
        sell(server, "gem_500", "$7.99");
        // The vendor manager is disposed of so it is rebuilt for this test and does not keep state
        // from an earlier one.
        BillingVendorManager.disposeOfInstance();
        BillingClient.testPurchases.clear();
        Screens.forgetSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creates the bridge for this activity; the static billing calls below go through this
        // instance.
        NPAForCocos2dx.getInstance(activity);
    }

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        BillingClient.testProducts.clear();
        server.close();
    }

    /** Test code only: the product is sold at the stamp server and at Play alike. */
    static void sell(StampServer server, String productId, String price) throws Exception {
        server.addProduct(productId);
        BillingClient.testProducts.add(new SkuDetails(new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", productId).put("price", price).put("price_currency_code", "USD").toString()));
    }

    /** A purchase the vendor reports as paid, signed with the app's key as Play signs it. */
    private Purchase paidAtVendor(String productId, String token, String developerPayload) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.evdero.choices")
                .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseToken", token)
                .putOpt("developerPayload", developerPayload).toString();
        Purchase purchase = new Purchase(json, server.sign(json));
        BillingClient.testPurchases.add(purchase);
        return purchase;
    }

    @Test
    public void productListReachesTheGame() throws Exception {
        NPAForCocos2dx.billingRequestProducts("products", "[\"gem_100\",\"gem_500\"]");
        // Only one answer is expected under the "products" tag, and it is a JSON object.
        JSONObject answer = new JSONObject(results("products", 1).get(0));
        // The product list is a JSON string nested inside the answer, so it is parsed a second
        // time.
        JSONArray products = new JSONArray(answer.getString("nxToyBillingProductList"));
        assertEquals(2, products.length());
        // Index 0 is expected to be gem_100, the first id in the request.
        assertEquals("gem_100", products.getJSONObject(0).getString("productId"));
        assertEquals("$1.99", products.getJSONObject(0).getString("price"));
    }

    @Test
    public void paymentIsNotPaidByAnUnpaidVendorAndCompletesAndFinishesWhenPaid() throws Exception {
        final List<String> logs = new CopyOnWriteArrayList<>();
        final List<Transaction.State> steps = new CopyOnWriteArrayList<>();
        LogListener logListener = new LogListener() {
            @Override
            public void onLog(String log) {
                logs.add(log);
            }
        };
        ProcessingListener processingListener = new ProcessingListener() {
            @Override
            public void willProcess(Transaction transaction) {
                steps.add(transaction.getState());
            }
        };
        // Debug output is turned on so that D/ logs reach the listener; the finally block turns it
        // off and removes both listeners, because Logger and Processor are static and would
        // otherwise leak into other tests.
        Logger.setDebugEnabled(true);
        Logger.addLogListener(logListener);
        try {
            // No purchase is in the billing client's list yet, so the vendor reports nothing paid.
            // The answer's errorCode is not 0, and its transactionId is the stamp that was issued
            // for this try, which the server now shows as canceled.
            NPAForCocos2dx.billingPayment("unpaid", "gem_100");
            JSONObject unpaid = new JSONObject(results("unpaid", 1).get(0));
            assertNotEquals(0, unpaid.getInt("errorCode"));
            JSONObject canceled = unpaid.getJSONObject("result").getJSONArray("billingTransactions").getJSONObject(0);
            assertEquals(StampServer.CANCELED, server.stamp(canceled.getString("transactionId")).status);

            // The listener is added only after the unpaid try, so steps records the states of the
            // paid payment alone, each one in the order willProcess receives it.
            Processor.addTransactionListener(processingListener);
            paidAtVendor("gem_100", "tok-1", null);
            NPAForCocos2dx.billingPayment("paid", "gem_100");
            JSONObject paid = new JSONObject(results("paid", 1).get(0));
            assertEquals(0, paid.getInt("errorCode"));
            JSONObject transaction = paid.getJSONObject("result").getJSONArray("billingTransactions").getJSONObject(0);
            String stampId = transaction.getString("transactionId");
            // The stampToken handed to the game must be the same as the one the server holds for
            // the stamp.
            assertEquals(server.stamp(stampId).stampToken, transaction.getString("stampToken"));
            assertEquals(StampServer.CONSUMED, server.stamp(stampId).status);
            // An empty purchase list shows the store consumed the purchase at the vendor once the
            // server had consumed the stamp.
            assertTrue(BillingClient.testPurchases.isEmpty());
            assertEquals(Arrays.asList(Transaction.State.Initialized, Transaction.State.Initialized, Transaction.State.Issued,
                    Transaction.State.VendorPurchased, Transaction.State.Purchased, Transaction.State.VendorPreConsumed,
                    Transaction.State.Consumed, Transaction.State.VendorPostConsumed), steps);
            // The test only needs one debug line that starts with "D/" and names the stamp id;
            // which line it is does not matter.
            boolean logged = false;
            for (String log : logs) {
                logged |= log.startsWith("D/") && log.contains(stampId);
            }
            assertTrue(logged);

            // The first finish on the stamp succeeds with errorCode 0, and a second finish on the
            // same stamp is refused with a nonzero code.
            NPAForCocos2dx.billingFinish("finish", stampId);
            assertEquals(0, new JSONObject(results("finish", 1).get(0)).getInt("errorCode"));
            NPAForCocos2dx.billingFinish("again", stampId);
            assertNotEquals(0, new JSONObject(results("again", 1).get(0)).getInt("errorCode"));
        } finally {
            Processor.removeTransactionListener(processingListener);
            Logger.removeLogListener(logListener);
            Logger.setDebugEnabled(false);
        }
    }

    @Test
    public void restoreCompletesUnfinishedVendorPurchasesAndHandsOverUndeliveredOnes() throws Exception {
        // A stamp issued to the account (npsn 0: none signed in) and paid at the vendor, whose
        // server purchase never happened (the app stopped).
        NexonStore.initialize(org.robolectric.RuntimeEnvironment.getApplication(), "client-1", "0", "ticket");
        final AtomicReference<JSONObject> issued = new AtomicReference<>();
        // Issued directly, not through a payment, so the stamp exists at the server with no
        // server-side purchase. A refusal throws an AssertionError from the callback.
        IssueRequest.request("0", "gem_100", "client-1", new JSONObject(), new JSONObject(), new JSONObject(), "normal", new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                issued.set(response);
            }

            @Override
            public void onError(StampApiError error) {
                throw new AssertionError(error.toString());
            }
        });
        // Runs the main looper in 10 ms rounds, the same way NexonStoreTest.await does, until the
        // issue answer arrives or 1000 rounds pass.
        for (int i = 0; i < 1000 && issued.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String stampId = issued.get().getString("stamp_id");
        // Passing the stamp's payload as developerPayload is what links this vendor purchase to
        // the issued stamp.
        paidAtVendor("gem_100", "tok-2", issued.get().getString("payload"));
        // A promotion purchase: made at the vendor with no stamp.
        paidAtVendor("gem_500", "tok-3", null);

        NPAForCocos2dx.billingRestore("restore");
        // Two answers are expected: the first is the existing stamp completed through its payload,
        // and the second is a new stamp with issueType "promotion" made for the purchase that had
        // no payload.
        List<String> restored = results("restore", 2);
        assertEquals(stampId, restored.get(0));
        assertEquals("promotion", server.stamp(restored.get(1)).issueType);
        // Both stamps end up consumed, and the empty purchase list shows both purchases were also
        // consumed at the vendor.
        for (String id : restored) {
            assertEquals(StampServer.CONSUMED, server.stamp(id).status);
        }
        assertTrue(BillingClient.testPurchases.isEmpty());
    }
}
