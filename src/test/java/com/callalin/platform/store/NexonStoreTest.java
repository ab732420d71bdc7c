/*
 * Runs one payment test against a local stamp server and the billing client's test product and
 * purchase lists. setUp sells only gem_100, resets the vendor manager and starts the store for
 * account 1000001. The test makes payments through pay, which waits for the payment callback, and
 * calls the stamp API directly through send to set up server state. Both waiting helpers run the
 * main looper by hand, because Robolectric only runs callbacks posted there when it is told to.
 */
package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.server.StampServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The store's payment state machine where the stamp server refuses, against the stamp server and Play Billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexonStoreTest {
    private StampServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and closed in tearDown, so stamps and products
        // never carry over from one test to the next.
        server = StampServer.start();
        // Products are cleared before sell adds gem_100, so only the products sold here are on
        // offer.
        BillingClient.testProducts.clear();
        StoreBillingBridgeTest.sell(server, "gem_100", "$1.99");
        // The vendor manager is disposed of so it is rebuilt for this test and does not keep a
        // connection or purchases from an earlier test.
        BillingVendorManager.disposeOfInstance();
        BillingClient.testPurchases.clear();
        // The account 1000001 given here is the same one send passes when it issues the competing
        // stamp, so both stamps belong to one account.
        NexonStore.initialize(RuntimeEnvironment.getApplication(), "client-1", "1000001", "ticket-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        BillingClient.testProducts.clear();
        server.close();
    }

    /**
     * Each round runs the tasks posted to the main looper and then sleeps 10 ms so that work on
     * other threads can move on. After 1000 rounds, about 10 s plus the looper time, it gives up
     * and returns null, and the caller then fails with a NullPointerException instead of a clear
     * assertion.
     */
    private static <T> T await(AtomicReference<T> got) throws InterruptedException {
        for (int i = 0; i < 1000 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    private Transaction pay(String productId) throws InterruptedException {
        final AtomicReference<Transaction> done = new AtomicReference<>();
        NexonStore.requestPayment(activity, productId, new JSONObject(), new Billing.PaymentCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                done.set(transaction);
            }
        });
        return await(done);
    }

    /**
     * Calls the stamp API without going through the store. Both outcomes land in the same
     * reference, and the cast to JSONObject turns a StampApiError into a ClassCastException, so a
     * refused call fails the test right here.
     */
    private static JSONObject send(String api, String... args) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        StampApiRequest.Callback callback = new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(StampApiError error) {
                answer.set(error);
            }
        };
        // For issue, args are the account and the product; for any other name, args are the stamp
        // id and the purchase data for PurchaseRequest.
        if (api.equals("issue")) {
            IssueRequest.request(args[0], args[1], "client-1", new JSONObject(), new JSONObject(), new JSONObject(), "normal", callback);
        } else {
            PurchaseRequest.request(args[0], args[1], callback);
        }
        return (JSONObject) await(answer);
    }

    @Test
    public void serverRefusalsFailThePaymentAndARefusedReceiptIsConsumed() throws Exception {
        // A purchase the vendor reports as paid, signed with the app's key as Play signs it.
        String json = new JSONObject().put("orderId", "GPA.1").put("packageName", "com.evdero.choices")
                .put("productId", "gem_100").put("purchaseTime", 1700000000000L).put("purchaseToken", "tok-1").toString();
        // Signing with server.sign makes the purchase's signature pass the server's check, so the
        // later refusal comes from the receipt having been used, not from a bad signature.
        Purchase purchase = new Purchase(json, server.sign(json));
        BillingClient.testPurchases.add(purchase);

        // Neither Play nor the server sells it: the vendor check refuses it before a stamp is issued, and nothing is bought.
        Transaction unknown = pay("gem_999");
        assertEquals(Transaction.State.Failed, unknown.getState());
        // gem_999 is unknown to both the server and Play, so the vendor check fails before a stamp
        // exists. The purchase list still holding its one entry shows the gem_100 purchase was not
        // touched.
        assertEquals(Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), unknown.getError().getCode());
        assertNull(unknown.getStampId());
        assertEquals(1, BillingClient.testPurchases.size());

        // The receipt was already taken for another stamp: the server refuses it, and the store
        // consumes it at the vendor so it does not stay owned.
        String otherStamp = send("issue", "1000001", "gem_100").getString("stamp_id");
        // The purchase is wrapped as an "inapp" VendorPurchase so that its purchase data has the
        // same format the store itself sends to the server.
        String purchaseData = new VendorPurchase(new com.callalin.platform.store.billing.vendor.google.util.Purchase(
                "inapp", json, purchase.getSignature(), null)).getPurchaseData();
        // Submitting the receipt against otherStamp marks it as used at the server before the
        // store's own payment tries it.
        send("purchase", otherStamp, purchaseData);
        // This payment issues a stamp of its own, which is why getStampId is not null here. Its
        // status staying ISSUED shows the server refused the purchase and did not consume the
        // stamp.
        Transaction replayed = pay("gem_100");
        assertEquals(Transaction.State.Failed, replayed.getState());
        assertEquals(Constants.ErrorCode.AlreadyConsumedReceipt.getValue(), replayed.getError().getCode());
        assertEquals(StampServer.ISSUED, server.stamp(replayed.getStampId()).status);
        assertTrue(BillingClient.testPurchases.isEmpty());
    }
}
