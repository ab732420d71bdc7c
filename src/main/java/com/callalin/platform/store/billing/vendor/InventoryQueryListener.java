/*
 * Completes queryInventory. A failed query reports an empty list; a successful one wraps each
 * owned Purchase from the inventory in a VendorPurchase and reports that list. A purchase whose
 * wrapping throws is logged and left out, so the reported list can be shorter than the inventory.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Inventory;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;

import java.util.ArrayList;
import java.util.List;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    final BillingVendorManager manager;
    final BillingVendorManager.IABQueryInventoryCallback callback;

    InventoryQueryListener(BillingVendorManager manager, BillingVendorManager.IABQueryInventoryCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * @param result - whether InventoryQuery Success or Failure.
     * @param inv - the queried inventory.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // The failure detail goes only to the log, because IABQueryInventoryCallback accepts
        // nothing but a list.
        if (result.isFailure()) {
            Logger.d(BillingVendorManager.TAG, "Failed to query inventory: " + result.toString());

            // on failure the callback gets an empty list
            callback.onResult(new ArrayList<VendorPurchase>());
        } else {
            Logger.d(BillingVendorManager.TAG, "Query inventory was successful.");

            List<Purchase> purchaseList = inv.getAllPurchases();
            List<VendorPurchase> vpl = new ArrayList<>();
            // If the inventory holds three purchases and the second cannot be wrapped, the
            // callback receives the first and third in their original order.
            for (Purchase p : purchaseList) {

                Logger.d(BillingVendorManager.TAG, "queryInventory payment:" + p.toString());

                try {
                    vpl.add(new VendorPurchase(p));
                } catch (Exception e) {
                    Logger.d(BillingVendorManager.TAG, "[In QueryInventory], JsonException e:" + e.toString());
                }
            }

            if (callback != null) {
                callback.onResult(vpl);
            }
        }
    }
}
