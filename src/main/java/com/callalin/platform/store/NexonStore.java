package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;

import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store: products, payments and restores over the stamp server and the vendor's billing.
 * initialize sets the app's client id and the signed-in user with their toy ticket; each call
 * then sets up the vendor billing first (with the key from the stamp server) if it is not yet.
 * Paid transactions stay unfinished until finishTransaction, after the game has delivered them.
 * <p>
 * The stamp server is https://{@value #DEFAULT_SERVER_DOMAIN} unless setServer points
 * elsewhere.
 */
public class NexonStore {
    public static final String DEFAULT_SERVER_SCHEME = "https";
    public static final String DEFAULT_SERVER_DOMAIN = "stamp.callalin.example";

    private static String serverScheme = DEFAULT_SERVER_SCHEME;
    private static String serverDomain = DEFAULT_SERVER_DOMAIN;

    private static Context applicationContext;
    private static String clientId;
    private static String userId;
    private static String ticket;
    private static final Map<String, Transaction> unfinished = new LinkedHashMap<String, Transaction>();

    /** Points the store at a stamp server; null for either part keeps its default. */
    public static void setServer(String scheme, String domain) {
        serverScheme = scheme != null ? scheme : DEFAULT_SERVER_SCHEME;
        serverDomain = domain != null ? domain : DEFAULT_SERVER_DOMAIN;
    }

    public static String getServerScheme() {
        return serverScheme;
    }

    public static String getServerDomain() {
        return serverDomain;
    }

    /** May be called again when the user or the ticket changes. */
    public static void initialize(Context context, String clientId, String userId, String ticket) {
        NexonStore.applicationContext = context.getApplicationContext();
        NexonStore.clientId = clientId;
        NexonStore.userId = userId;
        NexonStore.ticket = ticket;
    }

    public static boolean isInitialized() {
        return applicationContext != null && clientId != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getTicket() {
        return ticket;
    }

    /** The vendor's details of the products; a null error code means success. */
    public static void requestProducts(final List<String> productIds, final BillingVendorManager.IABProductDetailsCallback callback) {
        setUpVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                BillingVendorManager.getInstance().requestProductDetails(productIds, callback);
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.StoreInitializeFailError);
            }
        });
    }

    /**
     * Buys the product for the user: the transaction ends PaymentCompleted with its stamp token,
     * or Canceled or Failed with its error.
     */
    public static void requestPayment(final Activity activity, String productId, JSONObject servicePayload,
                                      final Billing.PaymentCallback callback) {
        final Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setUserId(userId)
                .setProductId(productId)
                .setServicePayload(servicePayload != null ? servicePayload : new JSONObject());
        setUpVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                Billing.pay(activity, transaction, new Billing.PaymentCallback() {
                    @Override
                    public void onCompleted(Transaction transaction) {
                        keepUnfinished(transaction);
                        callback.onCompleted(transaction);
                    }
                });
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                transaction.setError(new Error(code, message, message));
                transaction.setState(Transaction.State.Failed);
                callback.onCompleted(transaction);
            }
        });
    }

    /**
     * Completes the user's unfinished purchases and hands over every paid transaction the game
     * has not had delivered.
     */
    public static void restore(final Billing.RestoreCallback callback) {
        final String restoreUserId = userId;
        setUpVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                restore();
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                restore();
            }

            private void restore() {
                Billing.restore(restoreUserId, new Billing.RestoreCallback() {
                    @Override
                    public void onRestored(List<Transaction> transactions) {
                        for (Transaction transaction : transactions) {
                            keepUnfinished(transaction);
                        }
                        callback.onRestored(transactions);
                    }
                });
            }
        });
    }

    /** Marks a paid transaction delivered; returns it, or null for a stamp id it does not hold. */
    public static Transaction finishTransaction(String stampId) {
        synchronized (unfinished) {
            return unfinished.remove(stampId);
        }
    }

    private static void keepUnfinished(Transaction transaction) {
        if (transaction.getState() == Transaction.State.PaymentCompleted && transaction.getStampId() != null) {
            synchronized (unfinished) {
                unfinished.put(transaction.getStampId(), transaction);
            }
        }
    }

    private static void setUpVendor(BillingVendorManager.IABInitCallback callback) {
        if (!isInitialized()) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabNotInitializedError;
            callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            return;
        }
        BillingVendorManager.getInstance().initializeIAB(applicationContext, clientId, callback);
    }
}
