/*
 * Listens for three helper events on the purchase side: setup completion, the purchase inventory
 * query, and consumes of items that came back as already owned. A successful setup marks billing
 * as supported and posts work to the GL thread. A finished inventory query becomes
 * mPurchaseInventory. When that query also carries sku details, they move into a fresh
 * mSkuInventory before the helper notifies AppNativeCalls.
 */
package com.evdero.iab;

import com.fyber.offerwall.w;
import com.evdero.darthkitty.ILogger;

import java.util.HashMap;

public final class SetupAndInventoryListener implements IabPayment.OnIabSetupFinishedListener, IabPayment.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {
    public final IabHelper outer;

    public SetupAndInventoryListener(IabHelper helper) {
        this.outer = helper;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        this.outer.mLogger.logDebug("Bad Consumption finished. Purchase: " + purchase + ", result: " + result);
        // The sku is removed even when the consume failed, and mPurchaseInventory must not be null
        // at this point.
        this.outer.mPurchaseInventory.erasePurchase(purchase.getSku());
    }

    public void onIabSetupFinished(IabResult result) {
        ILogger logger = this.outer.mLogger;
        logger.logDebug("Setup finished.");
        if(result.mResponse == 0) {
            this.outer.mBillingSupported = true;
            logger.logDebug("Setup successful. Querying inventory.");
            this.outer.mActivity.runOnGLThread(new w(this, 22));
        } else {
            String msg = "Problem setting up in-app billing: " + result;
            logger.logDebug("COMPLAIN: " + msg);
            this.outer.mBillingSupported = false;
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        ILogger logger = this.outer.mLogger;
        logger.logDebug("Query purchase inventory finished.");
        // Set on failure too, so hasFetchedPurchaseInventory means a query finished, not that it
        // succeeded.
        this.outer.mHasFetchedPurchaseInventory = true;
        boolean success = result.mResponse == 0;
        if(!success) {
            logger.logDebug("Failed to query purchase inventory: " + result);
            this.outer.onPurchaseInventoryLoaded(false);
        } else {
            logger.logDebug("Query purchase inventory was successful");
            this.outer.mPurchaseInventory = inv;
            logger.logDebug("Purchase Inventory: " + this.outer.mPurchaseInventory);
            // From here on success means that sku details were found.
            success = false;
            HashMap map = this.outer.mPurchaseInventory.mSkuMap;
            // Sku details that came with the purchase query move into the sku inventory
            if(map != null && map.size() > 0) {
                this.outer.mSkuInventory = new Inventory();
                // The map is handed over, not copied, and the purchase inventory gets an empty
                // map, so the details live in one place.
                this.outer.mSkuInventory.mSkuMap = this.outer.mPurchaseInventory.mSkuMap;
                this.outer.mPurchaseInventory.mSkuMap = new HashMap();
                this.outer.mHasFetchedSkuInventory = true;
                success = true;
            }

            // Purchases are reported before sku details, and the details notice only goes out when
            // the map was non-empty.
            this.outer.onPurchaseInventoryLoaded(true);
            if(success) {
                this.outer.onSkuInventoryLoaded(true);
            }
        }
    }
}
