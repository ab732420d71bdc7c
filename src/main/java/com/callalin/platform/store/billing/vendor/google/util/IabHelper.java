/*
 * Wraps the Play Billing client behind listener-style calls, and startSetup must connect it first.
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync each check setup, claim the single
 * async slot through flagStartAsync, and release it through flagEndAsync when their last callback
 * fires. A purchase flow keeps its listener, SKU and payload in fields until onPurchasesUpdated,
 * the client's listener, matches the reported purchase and passes it to finishPurchase. Payloads
 * are remembered by purchase token so that inventory queries can attach them again, and a
 * successful consume of that token drops them.
 */
package com.callalin.platform.store.billing.vendor.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vendor (Google Play) billing helper of the store, over the Play Billing client. One
 * asynchronous operation runs at a time; starting another meanwhile throws
 * IabAsyncInProgressException. Purchases whose signature does not verify with the app's public
 * key are not taken: a new one fails the purchase flow, an owned one is left out of the inventory.
 */
public class IabHelper implements PurchasesUpdatedListener {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Negative codes are this helper's own results and lie outside the client's response codes:
     * one for a signature that does not verify, one for a purchase that is not yet in the
     * purchased state.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_PURCHASE_PENDING = -1012;

    /**
     * The product type passed to the client for one-time products; subscription details use
     * BillingClient.SkuType.SUBS instead.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Thrown by flagStartAsync while another operation holds the slot; it is checked, so every
     * async entry point declares it.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    /**
     * Base64 of the X.509-encoded RSA public key. verifyPurchase decodes it on every check, and a
     * null or empty key makes every purchase fail verification.
     */
    private final String mSignatureBase64;
    private BillingClient mBillingClient;
    /**
     * True only after a setup result of OK; a disconnect or dispose sets it to false again.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    /**
     * Set when disposal is requested while an operation runs; flagEndAsync then disposes once that
     * operation ends.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Name of the running async operation, or null when none; this field is the one-at-a-time
     * guard.
     */
    private String mAsyncOperation;

    /**
     * State of the single purchase flow in progress. finishPurchase clears all three fields, and
     * while the listener is null onPurchasesUpdated ignores reports.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private String mPurchasingSku;
    private String mPurchasePayload;
    /** Developer payloads of the purchases made here, by purchase token. */
    private final Map<String, String> mPayloads = new HashMap<String, String>();

    /**
     * Keeps the application context instead of the one passed in, so an Activity given here is not
     * held.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Registering this object as the purchases listener routes every purchase report to
        // onPurchasesUpdated. Enabling pending purchases lets the client report purchases that are
        // not yet paid, which onPurchasesUpdated turns into IABHELPER_PURCHASE_PENDING.
        mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup leaves checkSetupDone throwing for later operations; the listener
                // receives the raw response code in either case.
                mSetupDone = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (listener != null) {
                    listener.onIabSetupFinished(result(billingResult));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a dropped connection, later operations throw until startSetup runs again;
                // nothing here reconnects.
                mSetupDone = false;
            }
        });
    }

    public boolean isCompleteSetup() {
        return mSetupDone && !mDisposed;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Owned purchases only, without product details.
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Lists the owned in-app purchases and, with querySkuDetails, the details of the given
     * in-app and subscription products.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Setup is checked before the slot is claimed, so a helper that is not set up throws
        // without taking the slot.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        // Only in-app purchases are listed; subscriptions are queried only for product details.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ITEM_TYPE_INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Every exit from the query goes through finishQuery, so the slot is always
                    // released.
                    finishQuery(listener, result(billingResult), inv);
                    return;
                }
                for (com.android.billingclient.api.Purchase p : purchases) {
                    // Only purchases in state 1 are added. Any other state is skipped here,
                    // whereas onPurchasesUpdated reports the same case as pending.
                    if (p.getPurchaseState() != 1) {
                        continue;
                    }
                    if (!verifyPurchase(p.getOriginalJson(), p.getSignature())) {
                        Log.w(TAG, "Purchase signature verification failed, not adding: " + p);
                        continue;
                    }
                    try {
                        // The payload comes from mPayloads, so it is null for purchases not made
                        // through this instance, for example by a new helper after the app
                        // restarts.
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, p.getOriginalJson(), p.getSignature(), mPayloads.get(p.getPurchaseToken())));
                    } catch (JSONException e) {
                        // A purchase whose JSON does not parse is dropped, and the query still
                        // succeeds with the rest.
                        Log.w(TAG, "Bad purchase JSON: " + p, e);
                    }
                }
                if (!querySkuDetails) {
                    finishQuery(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                    return;
                }
                // Details come in two chained steps, in-app then subscriptions, and success is
                // reported only after both. A failing step ends the query with its result and the
                // inventory gathered so far.
                querySkuDetails(ITEM_TYPE_INAPP, moreItemSkus, inv, new Runnable() {
                    @Override
                    public void run() {
                        querySkuDetails(BillingClient.SkuType.SUBS, moreSubsSkus, inv, new Runnable() {
                            @Override
                            public void run() {
                                finishQuery(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                            }
                        }, listener);
                    }
                }, listener);
            }
        });
    }

    private void querySkuDetails(final String itemType, List<String> skus, final Inventory inv, final Runnable next,
                                 final QueryInventoryFinishedListener listener) {
        // A null or empty SKU list skips the request, and the chain moves straight to next.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    // Ends the whole query here, so next, and with it the subscription step, never
                    // runs.
                    finishQuery(listener, result(billingResult), inv);
                    return;
                }
                for (com.android.billingclient.api.SkuDetails details : list) {
                    try {
                        inv.addSkuDetails(new SkuDetails(itemType, details.getOriginalJson()));
                    } catch (JSONException e) {
                        Log.w(TAG, "Bad product JSON: " + details, e);
                    }
                }
                next.run();
            }
        });
    }

    private void finishQuery(QueryInventoryFinishedListener listener, IabResult result, Inventory inv) {
        // The slot is released and any deferred disposal runs before the listener is called, so
        // the listener may start a new operation.
        flagEndAsync();
        if (listener != null) {
            listener.onQueryInventoryFinished(result, inv);
        }
    }

    /**
     * Opens the vendor's purchase screen for an in-app product. The result reaches the listener
     * when the billing client reports the purchase; requestCode is not used by this client.
     */
    public void launchPurchaseFlow(final Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        // After a successful launch the slot stays claimed; only finishPurchase releases it, once
        // onPurchasesUpdated or an error ends the flow.
        flagStartAsync("launchPurchaseFlow");
        mPurchaseListener = listener;
        mPurchasingSku = sku;
        mPurchasePayload = extraData;
        // The SKU's details are queried first because the billing flow is built from a SkuDetails
        // object, not from the id.
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(ITEM_TYPE_INAPP).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishPurchase(result(billingResult), null);
                    return;
                }
                if (list == null || list.isEmpty()) {
                    finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + mPurchasingSku), null);
                    return;
                }
                // The first entry is used because the query asked for this single SKU.
                BillingResult launched = mBillingClient.launchBillingFlow(act, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                // A successful launch returns without a result; the outcome arrives later in
                // onPurchasesUpdated.
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishPurchase(result(launched), null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // A report with no flow running, such as one arriving after finishPurchase or dispose, is
        // only logged.
        if (mPurchaseListener == null) {
            Log.d(TAG, "Purchases updated with no purchase flow running: " + billingResult);
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A non-OK code, including a user cancel, ends the flow with the client's code
            // unchanged, which Constants.ErrorCode.convertIABCodeToErrorCode then maps, for
            // example 1 to PurchaseCanceled.
            finishPurchase(result(billingResult), null);
            return;
        }
        for (com.android.billingclient.api.Purchase p : purchases) {
            // Purchases of other SKUs in the same report are skipped, and the first matching
            // purchase alone decides the result.
            if (!p.getSkus().contains(mPurchasingSku)) {
                continue;
            }
            if (p.getPurchaseState() != 1) {
                finishPurchase(new IabResult(IABHELPER_PURCHASE_PENDING, "Purchase is pending: " + mPurchasingSku), null);
                return;
            }
            if (!verifyPurchase(p.getOriginalJson(), p.getSignature())) {
                finishPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + mPurchasingSku), null);
                return;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, p.getOriginalJson(), p.getSignature(), mPurchasePayload);
                if (mPurchasePayload != null) {
                    // Storing the payload under the token lets a later inventory query return it
                    // with the purchase; a successful consume of that token removes it.
                    mPayloads.put(purchase.getToken(), mPurchasePayload);
                }
                finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
            }
            return;
        }
        // Reached when the report holds no purchase of the SKU being bought.
        finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No purchase of " + mPurchasingSku + " reported."), null);
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        // The listener is taken out and the fields are cleared before the call, so a callback that
        // starts a new purchase finds the helper free.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mPurchasingSku = null;
        mPurchasePayload = null;
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * The billing client reports purchases to onPurchasesUpdated; no activity result belongs to
     * this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so a caller that forwards activity results goes on to its own handling.
        return false;
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        consume(purchase, new OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // The single-purchase consume releases the slot itself, because the shared consume
                // helper never touches it.
                flagEndAsync();
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /** Consumes the purchases one after another and reports one result for each. */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        consumeNext(purchases, new ArrayList<IabResult>(), listener);
    }

    private void consumeNext(final List<Purchase> purchases, final List<IabResult> results, final OnConsumeMultiFinishedListener listener) {
        // The size of results doubles as the index. With three purchases and two results, for
        // example, the third purchase is consumed next, and equal sizes end the run. An empty list
        // finishes at once with no results.
        if (results.size() == purchases.size()) {
            flagEndAsync();
            if (listener != null) {
                listener.onConsumeMultiFinished(purchases, results);
            }
            return;
        }
        consume(purchases.get(results.size()), new OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // A failed consume does not stop the run; its result is recorded and the next
                // purchase is tried.
                results.add(result);
                consumeNext(purchases, results, listener);
            }
        });
    }

    private void consume(final Purchase purchase, final OnConsumeFinishedListener done) {
        // Checks neither setup nor the slot; both consumeAsync methods do that before calling
        // here.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The payload is dropped only on success, so after a failed consume an
                    // inventory query still returns it.
                    mPayloads.remove(purchaseToken);
                }
                done.onConsumeFinished(purchase, result(billingResult));
            }
        });
    }

    /** Disposes now, or when the running asynchronous operation ends. */
    public void disposeWhenFinished() {
        // Disposing while an operation is running would cut its callbacks short, so disposal waits
        // for flagEndAsync.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        mSetupDone = false;
        // mDisposed is never cleared, so isCompleteSetup stays false for this instance even if
        // startSetup runs again.
        mDisposed = true;
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!isCompleteSetup()) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Compares the field, not a lock, so the guard only holds for calls made on one thread.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        // The deferred disposal runs after the slot is cleared, and the flag is reset first so
        // that it runs only once.
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            dispose();
        }
    }

    /** Whether the vendor signed this purchase data with the key the app was given. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A missing key, missing data or missing signature counts as a failed check.
        if (mSignatureBase64 == null || mSignatureBase64.isEmpty() || signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // Any exception from decoding, building the key or verifying is logged and treated as
            // a failed verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            // The signature is checked as SHA1withRSA over the UTF-8 bytes of the purchase's
            // original JSON.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private static IabResult result(BillingResult billingResult) {
        // Carries the client's response code and debug message unchanged into an IabResult.
        return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
