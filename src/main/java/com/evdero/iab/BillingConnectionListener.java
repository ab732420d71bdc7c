/*
 * Reacts to the outcome of the billing client connection that IabHelper.startSetup opens. On
 * success it resets the retry count and records whether subscriptions are supported. It then
 * starts an async query of subscription purchases, marks the helper as set up and reports success
 * to the setup listener. On failure it passes on the response code and clears subscription
 * support. A service disconnect posts the object handed in by startSetup to the activity's UI
 * thread. All state lives in the helper's public fields, which this class reads and writes
 * directly.
 */
package com.evdero.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fyber.offerwall.w;
import com.evdero.darthkitty.ILogger;

public final class BillingConnectionListener implements BillingClientStateListener {
    public final IabHelper outer;
    public final IabPayment.OnIabSetupFinishedListener listener;
    public final w handleDisconnect;

    public BillingConnectionListener(IabHelper helper, IabPayment.OnIabSetupFinishedListener listener, w handleDisconnect) {
        this.outer = helper;
        this.listener = listener;
        this.handleDisconnect = handleDisconnect;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // The activity is reached through the static singleton rather than through outer, so this
        // relies on gInstance still pointing at the helper that started the connection.
        IabHelper.gInstance.mActivity.runOnUiThread(this.handleDisconnect);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult resultCode) {
        ILogger logger = this.outer.mLogger;
        // A null client means dispose has already run, so a late setup answer is dropped and the
        // listener is never called.
        if(this.outer.mBillingClient == null) {
            return;
        }

        if(resultCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if(this.listener != null) {
                // The raw billing response code is passed through, so any code other than 0 reads
                // as a failure to SetupAndInventoryListener.
                this.listener.onIabSetupFinished(new IabResult(resultCode.getResponseCode(), "Error starting billing service connection."));
            }

            this.outer.mSubscriptionsSupported = false;
        } else {
            logger.logDebug("Billing service connected.");
            this.outer.mNumSetupRetries = 0;
            // Subscription support is probed only after a successful connection; on failure
            // mSubscriptionsSupported is simply forced to false.
            BillingResult subResponse = this.outer.mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(subResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                logger.logDebug("Subscriptions AVAILABLE.");
                this.outer.mSubscriptionsSupported = true;
            } else {
                logger.logDebug("Subscriptions NOT AVAILABLE. Response: " + subResponse);
                this.outer.mSubscriptionsSupported = false;
            }

            QueryPurchasesParams querySubscriptionPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();
            this.outer.mBillingClient.queryPurchasesAsync(querySubscriptionPurchasesParams, new DeepRecursiveFunction(this, 2));
            // mSetupDone becomes true after the subscription query is issued but before it
            // answers, so the setup listener can run before that query's result arrives.
            this.outer.mSetupDone = true;
            logger.logDebug("mSetupDone set to true");
            if(this.listener != null) {
                // Code 0 is the value of BillingResponseCode.OK, which is what
                // SetupAndInventoryListener tests for.
                this.listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        }

    }
}
