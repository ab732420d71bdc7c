/*
 * Completes checkPurchasbleProduct by searching the queried product details for the one whose sku
 * equals the requested productId. On a match the callback receives that SkuDetails with a null
 * error code. It gets BillingVendorItemUnavailableError when nothing matches, and
 * BillingVendorAccountInvalidError when the inventory or its details list is null. The IabResult
 * itself is not consulted.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Inventory;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.List;

class PurchasableProductListener implements IabHelper.QueryInventoryFinishedListener {
    final BillingVendorManager manager;
    final BillingVendorManager.IABPurchasableProductCallback callback;
    final String productId;

    PurchasableProductListener(final BillingVendorManager manager,
                               final BillingVendorManager.IABPurchasableProductCallback callback, final String productId) {

        this.manager = manager;
        this.callback = callback;
        this.productId = productId;
    }

    public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {

        if (inventory == null || inventory.getAllSkuDetails() == null) {
            callback.onResult(null, Constants.ErrorCode.BillingVendorAccountInvalidError);
            return;
        }else {

            List<SkuDetails> purchasableList = inventory.getAllSkuDetails();

            Logger.d(BillingVendorManager.TAG, "purchasableList count:" + purchasableList.size());

            // For a request for id a against details for b and then a, the second entry is
            // returned; the first exact, case-sensitive match ends the search.
            for (SkuDetails detail : purchasableList) {
                Logger.d(BillingVendorManager.TAG, "detail:" + detail.toString());
                if (productId.equals(detail.getSku())) {
                    callback.onResult(detail, null);
                    return;
                }
            }
        }
        // Reached only when the loop finds no match, including when the details list is empty.
        callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);

    }
}
