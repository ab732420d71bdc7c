/*
 * Receives the answer to one sku details request from IabHelper.querySkuDetails. It first ends the
 * "query_sku_details" count and then handles three outcomes. An error code ends the whole refresh
 * with that code. A non-empty list adds each detail to the shared Inventory and counts one answer.
 * An OK answer without details ends the refresh with -1002. Ending and reporting follow the
 * SessionInfo counter rules of PurchasesQueryListener, and the fields are typed Object and cast on
 * use.
 */
package com.evdero.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evdero.darthkitty.ILogger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final Object outer;
    public final Object sessionInfo;
    public final Object inventory;

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        ((IabHelper) this.outer).flagEndAsync("query_sku_details");
        int responseCode = billingResult.getResponseCode();
        ((IabHelper) this.outer).mLogger.logDebug("getSkuDetails() response = " + responseCode);
        String errMsg;
        int totalResp;
        ILogger logger;
        if(responseCode != BillingClient.BillingResponseCode.OK) {
            logger = ((IabHelper) this.outer).mLogger;
            logger.logDebug("getSkuDetails() failed: " + IabHelper.getResponseDesc(responseCode));
            SessionInfo sessionInfo = (SessionInfo)this.sessionInfo;
            String errorMsg;
            if(billingResult.getDebugMessage() != null && billingResult.getDebugMessage().trim().length() != 0) {
                errorMsg = IabHelper.getResponseDesc(responseCode) + ": " + billingResult.getDebugMessage();
            } else {
                errorMsg = IabHelper.getResponseDesc(responseCode);
            }

            errMsg = sessionInfo.errorMessage;
            totalResp = sessionInfo.totalResponses;
            IabHelper helper = sessionInfo.helper;
            Inventory finishingInventory = sessionInfo.inventory;
            IabPayment.QueryInventoryFinishedListener queryInventoryListener = sessionInfo.listener;
            AtomicInteger processedResponses = sessionInfo.processedResponses;
            if(responseCode != BillingClient.BillingResponseCode.OK) {
                // As in PurchasesQueryListener, jumping to the total ends the refresh once: with 2
                // expected and none counted, this sets 2 and reports, and the other answer then
                // counts 3.
                if(processedResponses.getAndSet(totalResp) < totalResp) {
                    queryInventoryListener.onQueryInventoryFinished(new IabResult(responseCode, errMsg), finishingInventory);
                    helper.mIsQueryInventoryAsyncRunning = false;
                }
            } else if(processedResponses.incrementAndGet() == totalResp) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(0, "Inventory query finished successfully"), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }
        } else if(skuDetailsList != null && !skuDetailsList.isEmpty()) {
            logger = ((IabHelper) this.outer).mLogger;
            logger.logDebug("response list size = " + skuDetailsList.size());
            Iterator iter = skuDetailsList.iterator();

            while(iter.hasNext()) {
                SkuDetails details = (SkuDetails)iter.next();
                ((IabHelper) this.outer).mLogger.logDebug("Got sku details: " + details);
                Inventory targetInventory = (Inventory) this.inventory;
                // Each detail is added while holding the shared inventory's monitor.
                synchronized(targetInventory) {
                    targetInventory.addSkuDetails(details);
                }
            }

            SessionInfo sessionInfo = (SessionInfo)this.sessionInfo;
            IabHelper.getResponseDesc(0);
            totalResp = sessionInfo.totalResponses;
            IabHelper helper = sessionInfo.helper;
            Inventory finishingInventory = sessionInfo.inventory;
            IabPayment.QueryInventoryFinishedListener queryInventoryListener = sessionInfo.listener;
            AtomicInteger processedResponses = sessionInfo.processedResponses;
            // E.g. a refresh with details on and no subscriptions expects 2, and this answer
            // completes it if the owned-items answer already counted 1.
            if(processedResponses.incrementAndGet() == totalResp) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(0, "Inventory query finished successfully"), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }
        } else {
            ((IabHelper) this.outer).mLogger.logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
            SessionInfo sessionInfo = (SessionInfo)this.sessionInfo;
            IabHelper.getResponseDesc(-1002);
            errMsg = sessionInfo.errorMessage;
            totalResp = sessionInfo.totalResponses;
            IabHelper helper = sessionInfo.helper;
            Inventory finishingInventory = sessionInfo.inventory;
            IabPayment.QueryInventoryFinishedListener queryInventoryListener = sessionInfo.listener;
            AtomicInteger processedResponses = sessionInfo.processedResponses;
            // An OK answer with a null or empty list counts as failure for the whole refresh: the
            // remaining answers are skipped and -1002 is reported with the SessionInfo's text.
            if(processedResponses.getAndSet(totalResp) < totalResp) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(-1002, errMsg), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }
        }

    }

    public SkuDetailsListener(IabHelper helper, SessionInfo sessionInfo, Inventory inventory) {
        this.outer = helper;
        this.sessionInfo = sessionInfo;
        this.inventory = inventory;
    }
}
