// Stand-in for the Google Play Billing client (billing service that can't be had here): nothing is ever paid;
// purchase flows end as cancelled unless a test fills testPurchases. Products come from the catalog that
// tests fill (testProducts); an id not in it is left out of the details and its purchase is unavailable.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /**
     * Test hook only: purchases the account owns. Empty by default (nothing paid). A purchase here is
     * listed by queryPurchasesAsync for its type (subscription if its JSON has "autoRenewing"),
     * delivered by launchBillingFlow for its SKU, and can be consumed or acknowledged by its token.
     */
    public static final List<Purchase> testPurchases = new CopyOnWriteArrayList<Purchase>();

    /**
     * Test hook only: the products the app sells at Play (id, type, title, price, currency). Empty by
     * default. querySkuDetailsAsync lists those of the asked ids and type; launchBillingFlow refuses
     * any other id as unavailable.
     */
    public static final List<SkuDetails> testProducts = new CopyOnWriteArrayList<SkuDetails>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, which reports setup later through the listener and can report a
     * failure, this stub always reports OK, and it does so before startConnection returns.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /**
     * Play Billing hands this result to the listener asynchronously. Here the listener runs inside
     * the call, and the same holds for querySkuDetailsAsync, consumeAsync and acknowledgePurchase.
     * Callers therefore see the result before the query returns.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<Purchase>();
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), owned);
            return;
        }
        boolean subs = SkuType.SUBS.equals(params.productType);
        for (Purchase purchase : testPurchases) {
            if (purchase.isSubscription() == subs) {
                owned.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        if (params.skus != null) {
            for (String sku : params.skus) {
                SkuDetails product = findProduct(sku, params.skuType);
                if (product != null) {
                    details.add(product);
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params == null || params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No SKU details given.");
        }
        final String sku = params.skuDetails.getSku();
        final String type = params.skuDetails.getType();
        final PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            // Like the Play purchase screen, the outcome arrives after this call has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Purchase purchase = findBySku(sku);
                    if (findProduct(sku, type) == null) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE, "The item you requested is not available for purchase."), null);
                    } else if (purchase != null) {
                        List<Purchase> purchases = new ArrayList<Purchase>();
                        purchases.add(purchase);
                        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                    } else {
                        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                    }
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        Purchase purchase = findByToken(params.purchaseToken);
        if (purchase != null && !purchase.isSubscription()) {
            testPurchases.remove(purchase);
            listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
        } else {
            listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), params.purchaseToken);
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        if (findByToken(params.purchaseToken) != null) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        } else {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."));
        }
    }

    private static Purchase findBySku(String sku) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase findByToken(String token) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static SkuDetails findProduct(String sku, String type) {
        for (SkuDetails product : testProducts) {
            if (product.getSku().equals(sku) && product.getType().equals(type)) {
                return product;
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws IllegalArgumentException when no purchases listener was set
         * or enablePendingPurchases was not called. This stub checks neither and ignores the
         * context given to newBuilder. Without a listener, launchBillingFlow still returns OK but
         * no purchase outcome is delivered.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
