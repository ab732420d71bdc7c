package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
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

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The store's payment state machine against the stamp server stand-in and the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexonStoreTest {
    private StampServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StampServer.start();
        server.addProduct("gem_100");
        BillingVendorManager.disposeOfInstance();
        BillingClient.testPurchases.clear();
        NexonStore.initialize(RuntimeEnvironment.getApplication(), "client-1", "1000001", "ticket-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        server.close();
    }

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

    private Purchase paidAtVendor(String productId, String token) throws Exception {
        return paidAtVendor(productId, token, null);
    }

    /** A purchase the vendor reports as paid, signed with the app's key (as Play signs it). */
    private Purchase paidAtVendor(String productId, String token, String developerPayload) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.evdero.choices")
                .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseToken", token)
                .putOpt("developerPayload", developerPayload).toString();
        Purchase purchase = new Purchase(json, server.sign(json));
        BillingClient.testPurchases.add(purchase);
        return purchase;
    }

    @Test
    public void paymentEndsCanceledOrFailedWhenTheVendorOrTheServerRefuses() throws Exception {
        // The vendor answers unpaid: the user cancelled, so the issued stamp is cancelled.
        Transaction unpaid = pay("gem_100");
        assertEquals(Transaction.State.Canceled, unpaid.getState());
        assertEquals(Constants.ErrorCode.PurchaseCanceled.getValue(), unpaid.getError().getCode());
        assertEquals(StampServer.CANCELED, server.stamp(unpaid.getStampId()).status);

        // The server issues no stamp for a product it does not sell: nothing is bought.
        paidAtVendor("gem_999", "tok-9");
        Transaction unknown = pay("gem_999");
        assertEquals(Transaction.State.Failed, unknown.getState());
        assertEquals(StampServer.PRODUCT_NOT_FOUND, unknown.getError().getCode());
        assertNull(unknown.getStampId());
        assertEquals(1, BillingClient.testPurchases.size());
    }

    @Test
    public void paidPurchaseCompletesAndAReplayedReceiptIsConsumedAndRefused() throws Exception {
        Purchase purchase = paidAtVendor("gem_100", "tok-1");
        Transaction paid = pay("gem_100");
        assertEquals(Transaction.State.PaymentCompleted, paid.getState());
        assertNotNull(paid.getStampToken());
        assertEquals(StampServer.CONSUMED, server.stamp(paid.getStampId()).status);
        assertTrue(BillingClient.testPurchases.isEmpty());
        assertEquals("gem_100", server.verify(paid.getStampToken()));
        assertEquals("ticket-1", server.lastRequest("consume").get("X-Toy-Ticket"));

        // The same receipt again: the server refuses it and the store consumes it at the vendor.
        BillingClient.testPurchases.add(purchase);
        Transaction replayed = pay("gem_100");
        assertEquals(Transaction.State.Failed, replayed.getState());
        assertEquals(Constants.ErrorCode.AlreadyConsumedReceipt.getValue(), replayed.getError().getCode());
        assertTrue(BillingClient.testPurchases.isEmpty());
    }

    @Test
    public void restoreCompletesUnfinishedVendorPurchasesAndHandsOverUndeliveredStamps() throws Exception {
        server.addProduct("gem_500");
        // A stamp issued and paid at the vendor, whose server purchase never happened (the app stopped).
        final AtomicReference<JSONObject> issued = new AtomicReference<>();
        IssueRequest.request("1000001", "gem_100", "client-1", new JSONObject(), new JSONObject().put("slot", 2), new JSONObject(), "normal", new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                issued.set(response);
            }

            @Override
            public void onError(StampApiError error) {
                throw new AssertionError(error.toString());
            }
        });
        String stampId = await(issued).getString("stamp_id");
        paidAtVendor("gem_100", "tok-2", issued.get().getString("payload"));
        // A promotion purchase: made at the vendor with no stamp.
        paidAtVendor("gem_500", "tok-3", null);

        final AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        NexonStore.restore(new Billing.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {
                restored.set(transactions);
            }
        });
        List<Transaction> list = await(restored);
        assertEquals(2, list.size());
        assertEquals(stampId, list.get(0).getStampId());
        assertEquals(2, list.get(0).getServicePayload().getInt("slot"));
        assertEquals("gem_500", list.get(1).getProductId());
        assertEquals("promotion", server.stamp(list.get(1).getStampId()).issueType);
        for (Transaction transaction : list) {
            assertEquals(Transaction.State.PaymentCompleted, transaction.getState());
            assertEquals(server.stamp(transaction.getStampId()).stampToken, transaction.getStampToken());
        }
        assertTrue(BillingClient.testPurchases.isEmpty());
    }
}
