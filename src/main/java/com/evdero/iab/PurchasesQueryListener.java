/*
 * Receives the answer to one owned-purchases query issued by IabHelper.queryPurchases. On success
 * it adds every purchase in PURCHASED state to the shared Inventory, then counts one answer in the
 * SessionInfo. Each is added as a helper Purchase of the stored item type. The callback that
 * brings the count to the total reports success and clears the helper's running flag. On failure
 * it jumps the count to the total so the whole refresh ends with the billing code. That code is
 * reported only if no other callback has already finished the refresh.
 */
package com.evdero.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.evdero.darthkitty.ILogger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final IabHelper outer;
    public final SessionInfo sessionInfo;
    public final String itemType;
    public final Inventory inventory;

    public PurchasesQueryListener(IabHelper helper, SessionInfo sessionInfo, String itemType, Inventory inventory) {
        this.outer = helper;
        this.sessionInfo = sessionInfo;
        this.itemType = itemType;
        this.inventory = inventory;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        int responseCode = billingResult.getResponseCode();
        ILogger logger = this.outer.mLogger;
        logger.logDebug("Query Purchases billing response: " + responseCode);
        if(responseCode != BillingClient.BillingResponseCode.OK) {
            logger.logDebug("queryPurchasesAsync() failed: " + IabHelper.getResponseDesc(responseCode));
            String errorMsg;
            if(billingResult.getDebugMessage() != null && billingResult.getDebugMessage().trim().length() != 0) {
                errorMsg = IabHelper.getResponseDesc(responseCode) + ": " + billingResult.getDebugMessage();
            } else {
                errorMsg = IabHelper.getResponseDesc(responseCode);
            }

            // The listener gets the SessionInfo's own error text with the raw billing code, not
            // the description built above.
            String errMsg = sessionInfo.errorMessage;
            int totalResp = sessionInfo.totalResponses;
            IabHelper helper = sessionInfo.helper;
            Inventory finishingInventory = sessionInfo.inventory;
            IabPayment.QueryInventoryFinishedListener queryInventoryListener = sessionInfo.listener;
            AtomicInteger processedResponses = sessionInfo.processedResponses;
            if(responseCode != BillingClient.BillingResponseCode.OK) {
                // getAndSet returns the old count; below the total means nobody has reported yet.
                // E.g. with 4 expected and 1 counted, this sets 4 and reports; a later success
                // then counts 5 and never matches.
                if(processedResponses.getAndSet(totalResp) < totalResp) {
                    queryInventoryListener.onQueryInventoryFinished(new IabResult(responseCode, errMsg), finishingInventory);
                    helper.mIsQueryInventoryAsyncRunning = false;
                }
            } else if(processedResponses.incrementAndGet() == totalResp) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(0, "Inventory query finished successfully"), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }
        } else {
            Iterator iter = purchaseList.iterator();

            while(iter.hasNext()) {
                com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase)iter.next();
                // 1 is PURCHASED, so pending purchases stay out of the inventory.
                if(purchase.getPurchaseState() == 1) {
                    String sku = "";
                    if(purchase.getSkus() != null) {
                        // Only the first sku is kept; a null list leaves the empty string.
                        sku = purchase.getSkus().get(0);
                    }

                    logger.logDebug("Sku is owned: " + sku);
                    // The item type comes from the query, since the billing purchase is converted
                    // without it.
                    com.evdero.iab.Purchase iabPurchase = new com.evdero.iab.Purchase(this.itemType, purchase.getOrderId(), purchase.getPackageName(), sku, purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getPurchaseToken(), purchase.getSignature(), "", false);
                    iabPurchase.setOriginalJson(purchase.getOriginalJson());
                    // A purchase without a token is still added and only logged; consumeAsync
                    // later refuses it with -1007.
                    if(purchase.getPurchaseToken() == null || purchase.getPurchaseToken().isEmpty()) {
                        logger.logWarn("BUG: empty/null token!");
                        logger.logDebug("Purchase: " + purchase);
                    }

                    this.inventory.addPurchase(iabPurchase);
                }
            }

            // The owned items are in the inventory: count this answer.
            if(this.sessionInfo.processedResponses.incrementAndGet() == this.sessionInfo.totalResponses) {
                this.sessionInfo.listener.onQueryInventoryFinished(new IabResult(0, "Inventory query finished successfully"), this.sessionInfo.inventory);
                this.outer.mIsQueryInventoryAsyncRunning = false;
            }
        }
    }
}
