/*
 * Second half of consumeProduct: it receives the owned purchases from queryInventory, finds the
 * first one whose sku equals productId and hands it to the manager's vendorConsume, which reports
 * through the same IABConsumeCallback. When the list is empty or no sku matches, the callback gets
 * BillingVendorItemNotOwned instead.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;

import java.util.Iterator;
import java.util.List;

class ConsumeInventoryCallback implements BillingVendorManager.IABQueryInventoryCallback {
    final BillingVendorManager manager;
    final BillingVendorManager.IABConsumeCallback callback;
    final String productId;

    ConsumeInventoryCallback(BillingVendorManager dueTo, BillingVendorManager.IABConsumeCallback callback, String productId) {
        manager = dueTo;
        this.callback = callback;
        this.productId = productId;
    }

    public void onResult(List<VendorPurchase> purchases) {
        VendorPurchase purchase = null;
        Logger.d(BillingVendorManager.TAG, "In consumeProduct, queryInven result:"+purchases.toString());
        if (purchases != null && !purchases.isEmpty()) {
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                VendorPurchase candidate = (VendorPurchase) iterator.next();
                Logger.d(BillingVendorManager.TAG, "In consumeProduct, productId:"+productId+", restoreProductId:"+candidate.getSku());
                // The comparison is exact and case-sensitive, and the first match wins; productId
                // is non-empty here because consumeProduct rejects empty ids before it queries.
                if (productId.equals(candidate.getSku())) {
                    purchase = candidate;
                    break;
                }
            }

            if (purchase == null) {
                Logger.d(BillingVendorManager.TAG, "In consumeProduct, purchase object not exist. Already consumed");
                if (callback != null) {
                    callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                }
            } else {
                manager.vendorConsume(purchase, callback);
            }
            return;
        }

        // An empty list also arrives when the inventory query failed, since queryInventory reports
        // failures that way, so a failed query ends here as BillingVendorItemNotOwned.
        if (callback != null) {
            callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
        }
    }
}
