/*
 * Serves as the completion callback for one consume or acknowledge request issued by
 * IabHelper.consumeAsync. Each callback first balances the helper's async counter with
 * flagEndAsync under the matching key. It then turns the billing response into an IabResult and
 * posts a ConsumeFinishedTask, built from itself and that result, to the handler captured when the
 * request was made. The stored sku, purchase and listener carry the request's context into that
 * task.
 */
package com.evdero.iab;

import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.evdero.darthkitty.ILogger;

public final class ConsumeAckListener implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    public final IabHelper outer;
    public final String sku;
    public final Handler handler;
    public final IabHelper.OnConsumeFinishedListener listener;
    public final com.evdero.iab.Purchase purchase;

    public ConsumeAckListener(IabHelper helper, String sku, Handler handler, IabHelper.OnConsumeFinishedListener listener, com.evdero.iab.Purchase purchase) {
        this.outer = helper;
        this.sku = sku;
        this.handler = handler;
        this.listener = listener;
        this.purchase = purchase;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        IabHelper helper = this.outer;
        int billingResponse = billingResult.getResponseCode();
        ILogger logger = this.outer.mLogger;
        // The key must equal the one given to flagStartAsync before acknowledgePurchase; an
        // unknown key is only logged and the in-progress counter is then not decremented.
        helper.flagEndAsync("acknowledge_purchase");
        IabResult result;
        if(billingResponse == BillingClient.BillingResponseCode.OK) {
            logger.logDebug("Successfully acknowledgment sku: " + this.sku);
            // Success is reported as helper code 0 and a failure keeps the billing code, e.g. 7
            // for an item already owned.
            result = new IabResult(0, "Successful acknowledgment of sku " + this.sku);
        } else {
            logger.logDebug("Error acknowledgment sku " + this.sku + ". " + IabHelper.getResponseDesc(billingResponse));
            result = new IabResult(billingResponse, "Error acknowledgment sku " + this.sku);
        }

        // Posting to the handler delivers the listener call on the thread whose looper was current
        // when consumeAsync created the handler.
        this.handler.post(new ConsumeFinishedTask(this, result));
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        IabHelper helper = this.outer;
        int billingResponse = billingResult.getResponseCode();
        ILogger logger = this.outer.mLogger;
        // Ending the count may itself run a deferred dispose or send out a queued consume, and
        // both happen before the result is posted.
        helper.flagEndAsync("consume");
        IabResult result;
        if(billingResponse == BillingClient.BillingResponseCode.OK) {
            logger.logDebug("Successfully consumed sku: " + this.sku);
            result = new IabResult(0, "Successful consume of sku " + this.sku);
        } else {
            logger.logDebug("Error consuming sku " + this.sku + ". " + IabHelper.getResponseDesc(billingResponse));
            result = new IabResult(billingResponse, "Error consuming sku " + this.sku);
        }

        this.handler.post(new ConsumeFinishedTask(this, result));
    }
}
