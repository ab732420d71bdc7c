/*
 * Handles two product-side helper callbacks. The sku inventory query started by requestProducts
 * replaces mSkuInventory on success and then notifies through onSkuInventoryLoaded. For ordinary
 * consumes, a success removes the sku from mPurchaseInventory when one exists.
 */
package com.evdero.iab;

import com.evdero.darthkitty.ILogger;

public final class SkuInventoryListener implements IabPayment.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {
    public final IabHelper outer;

    public SkuInventoryListener(IabHelper helper) {
        this.outer = helper;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        ILogger logger = this.outer.mLogger;
        logger.logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
        // A failed consume leaves the purchase in the inventory, so the sku can still be found for
        // a later consume.
        if(result.mResponse == 0) {
            Inventory purchaseInventory = this.outer.mPurchaseInventory;
            if(purchaseInventory != null) {
                purchaseInventory.erasePurchase(purchase.getSku());
            }

            logger.logDebug("Consumption SUCCESS!");
        }

        logger.logDebug("End consumption flow.");
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        ILogger logger = this.outer.mLogger;
        logger.logDebug("Query SKU inventory finished.");
        // Set on failure too; hasFetchedSkuInventory only tells that a query finished.
        this.outer.mHasFetchedSkuInventory = true;
        boolean success = result.mResponse == 0;
        if(!success) {
            logger.logDebug("Failed to query SKU inventory: " + result);
            this.outer.onSkuInventoryLoaded(false);
        } else {
            logger.logDebug("Query SKU inventory was successful.");
            // The whole sku inventory is replaced, so details from any earlier query are dropped.
            this.outer.mSkuInventory = inv;
            logger.logDebug("SKU Inventory: " + this.outer.mSkuInventory);
            this.outer.onSkuInventoryLoaded(true);
        }
    }
}
