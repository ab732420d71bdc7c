/*
 * Rebuilds a user's purchase state in two phases run in order. First, purchases still held by the
 * billing vendor become transactions and are pushed one by one through Order. Then the stamp
 * server's restore list is fetched, and its consumed entries are pushed through Order as well. A
 * vendor purchase becomes VendorPurchased when its base64 JSON developer payload carries a
 * stamp_id, and PromotionInitialized otherwise. Transactions are processed strictly one after
 * another through recursive callbacks. The caller finally receives the list built from the server
 * response, or an empty list when that response held nothing usable or the request failed.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.billing.api.RestoreRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Restore {
    /**
     * tx_status value from the restore response that makeTransactions turns into a Consumed
     * transaction; items with any other status are ignored.
     */
    private static final int TX_CONSUMED_STATUS = 30;
    /**
     * Fallback passed to optInt so that an item with no tx_status, or one that cannot be read as a
     * number, can be told apart and skipped.
     */
    private static final int EMPTY_INT = -18937;

    static final String TAG = Restore.class.getName();

    interface RestorePaymentCallback {
        void onRestored();
    }

    interface ResolveCallback {
        void onResolved();
    }

    interface RestoreCallback {
        void onRestored(List<Transaction> list);
    }

    /**
     * Posted to the main looper, so the work always starts on the main thread and never runs
     * inline, even when called from there; restoreDelivery starts only after restorePayment has
     * reported completion.
     */
    static void restore(final String userId, final RestoreCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");
                restorePayment(userId, new RestorePaymentCallback() {
                    @Override
                    public void onRestored() {
                        restoreDelivery(userId, callback);
                    }
                });
            }
        });

    }

    /**
     * Queries the vendor inventory and calls callback only after every returned purchase has
     * passed through Order; an empty inventory completes at once.
     */
    static void restorePayment(final String userId, final RestorePaymentCallback callback) {
        BillingVendorManager.getInstance().queryInventory(
                new BillingVendorManager.IABQueryInventoryCallback() {
                    @Override
                    public void onResult(List<VendorPurchase> list) {
                        Logger.d(TAG, "In restorePayment, Restore purchases size:" + list.size());

                        if( list.size()==0 ){
                            callback.onRestored();
                        } else {
                            final LinkedList<Transaction> transactions = new LinkedList<>();
                            for (int i = 0; i < list.size(); ++i) {
                                VendorPurchase purchase = list.get(i);
                                String payload = purchase.getDeveloperPayload();
                                String stampId = getStampIdFromPayload(payload);
                                Transaction transaction;
                                // A null payload, an undecodable payload or a missing key all give
                                // no stamp_id, and such a purchase is treated as a promotion
                                // purchase with no stamp id or service payload.
                                if (Utility.isNullOrEmpty(stampId)) {
                                    Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
                                    transaction = new Transaction(Transaction.State.PromotionInitialized)
                                            .setProductId(purchase.getSku())
                                            .setUserId(userId)
                                            .setPurchaseData(purchase.getPurchaseData());
                                } else {
                                    // Null when the payload has no parsable service_payload; the
                                    // transaction then carries a null service payload.
                                    JSONObject servicePayload = getServicePayloadFromPayload(payload);
                                    transaction = new Transaction(Transaction.State.VendorPurchased)
                                            .setProductId(purchase.getSku())
                                            .setStampId(stampId)
                                            .setUserId(userId)
                                            .setServicePayload(servicePayload)
                                            .setPurchaseData(purchase.getPurchaseData());
                                }
                                transactions.add(transaction);
                            }

                            // The delivery phase in restore waits on this, so it starts only after
                            // all of these transactions have finished.
                            resolve(transactions, new ResolveCallback() {
                                @Override
                                public void onResolved() {
                                    callback.onRestored();
                                }
                            });
                        }

                    }});
    }

    /**
     * Drains the list from its head: each call pops one transaction, lets Order process it, and
     * calls itself again from the completion callback, so only one Order runs at a time. For
     * example, with [A, B], A is processed, then B, then callback fires on the now-empty list. A
     * null or empty list completes immediately, and callers that need the list afterwards must
     * pass a copy.
     */
    static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback callback) {
        if (transactions == null || transactions.isEmpty()) {
            callback.onResolved();
        } else {
            final Transaction transaction = transactions.pop();

            Order order = new Order(transaction);
            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction resolved) {
                    Logger.d(TAG, "*** Restored - " + resolved);

                    resolve(transactions, callback);
                }});
        }
    }

    /**
     * The response or error goes to StampRestoreCallback, which in turn calls callback.
     */
    static void restoreDelivery(String userId, final RestoreCallback callback) {
        RestoreRequest.request(userId,
                new StampRestoreCallback(callback));
    }

    /**
     * The payload is base64-encoded JSON; returns its stamp_id, or null when the payload is null
     * or when decoding, parsing or the key lookup fails, because every exception is logged and
     * swallowed.
     */
    static String getStampIdFromPayload(String payload) {
        String stampId = null;
        try {
            if (payload != null) {
                String payloadJson = Utility.base64DecodeStr(payload);
                stampId = new JSONObject(payloadJson).getString("stamp_id");
            }
        } catch (Exception e) {
            Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
        }
        return stampId;
    }

    /**
     * Decodes the same base64 JSON payload and parses its service_payload string as a nested JSON
     * object; any failure, including a missing service_payload, yields null.
     */
    static JSONObject getServicePayloadFromPayload(String payload) {
        JSONObject servicePayload = null;
        try {
            if (payload != null) {
                String payloadStr = Utility.base64DecodeStr(payload);
                JSONObject payloadObject = new JSONObject(payloadStr);

                Logger.d(TAG, "payloadJson:" + payloadObject);
                String servicePayloadStr = payloadObject.optString("service_payload");
                servicePayload = new JSONObject(servicePayloadStr);
            }
        } catch (Exception e) {
            Logger.e(TAG, "In getServicePayloadFromPayload, exception:" + e.toString());
        }
        return servicePayload;
    }

    /**
     * Adapts a stamp API result to RestoreCallback: builds Consumed transactions from
     * restore_stamps, runs them through Order one at a time, then hands the list to the caller.
     */
    static class StampRestoreCallback implements StampApiRequest.Callback {
        RestoreCallback callback;

        public StampRestoreCallback(RestoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            final LinkedList<Transaction> transactions = makeTransactions(response);
            if (transactions == null || transactions.size() == 0) {
                this.callback.onRestored(new LinkedList<Transaction>());
            } else {
                // resolve pops items off the list it receives, so it gets a clone, and the
                // original stays intact to be passed to onRestored once all have been processed.
                resolve((LinkedList) transactions.clone(), new ResolveCallback() {
                    @Override
                    public void onResolved() {
                        Logger.d(TAG, "==================================================");
                        callback.onRestored(transactions);
                    }
                });
            }
        }

        @Override
        public void onError(StampApiError error) {
            this.callback.onRestored(new LinkedList<Transaction>());
        }

        /**
         * Keeps only array entries that are JSON objects with a numeric tx_status equal to
         * TX_CONSUMED_STATUS and a non-empty stamp_id. For example, entries with tx_status 30,
         * with another value and with no tx_status yield one transaction. A missing or empty
         * restore_stamps array gives an empty list.
         */
        private LinkedList<Transaction> makeTransactions(JSONObject response) {
            LinkedList<Transaction> transactions = new LinkedList<>();
            JSONArray restoreItems = response.optJSONArray("restore_stamps");
            if (restoreItems == null || restoreItems.length() == 0) {
                return transactions;
            }

            for (int i = 0; i < restoreItems.length(); ++i) {
                JSONObject item = restoreItems.optJSONObject(i);
                if (item == null)
                    continue;

                int txStatus = item.optInt("tx_status", EMPTY_INT);
                if (txStatus == EMPTY_INT)
                    continue;

                Transaction transaction = null;
                switch (txStatus) {
                    case TX_CONSUMED_STATUS:
                        transaction = makeConsumedStateTransaction(item);
                        break;
                }

                if (transaction != null) {
                    transactions.add(transaction);
                }
            }

            return transactions;
        }

        /**
         * Returns null when stamp_id is missing or empty, and makeTransactions then skips the
         * entry.
         */
        private Transaction makeConsumedStateTransaction(JSONObject item) {
            Logger.d(TAG, "restoreItem:" + item);

            Transaction transaction = null;
            String stampId = item.optString("stamp_id");
            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + item);
            } else {
                String productId = null;
                JSONObject servicePayload, stampParameters=null;

                // Only the first product id is used; an absent or empty array leaves productId
                // null.
                JSONArray productIds = item.optJSONArray("product_ids");
                if (productIds != null && productIds.length() > 0) {
                    int pos = 0;
                    productId = productIds.optString(pos, null);
                }

                // service_payload and stamp_payload arrive base64 encoded; each is decoded and
                // parsed only when non-empty and is otherwise left null.
                String servicePayloadBase64 = item.optString("service_payload");
                servicePayload = Utility.isNotEmpty(servicePayloadBase64)
                                    ? Utility.toJSONObject(Utility.base64DecodeStr(servicePayloadBase64))
                                    : null;

                String stampParamsBase64 = item.optString("stamp_payload");
                stampParameters = Utility.isNotEmpty(stampParamsBase64)
                        ? Utility.toJSONObject(Utility.base64DecodeStr(stampParamsBase64))
                        : stampParameters;

                transaction = new Transaction(Transaction.State.Consumed)
                        .setProductId(productId)
                        .setStampId(stampId)
                        .setServicePayload(servicePayload)
                        .setStampParameters(stampParameters);

                Logger.d(TAG, "restore Transaction info:" + transaction);
            }

            return transaction;
        }
    }
}
