/*
 * Completes requestProductDetails by passing the inventory's product details to
 * IABProductDetailsCallback with a null error code. The IabResult is not inspected: a missing
 * inventory or a missing details list is what selects BillingVendorAccountInvalidError, and an
 * empty list is sent in place of the details.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Inventory;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

class ProductDetailsQueryListener implements IabHelper.QueryInventoryFinishedListener {

    final BillingVendorManager manager;
    final BillingVendorManager.IABProductDetailsCallback callback;

    ProductDetailsQueryListener(BillingVendorManager manager
            , BillingVendorManager.IABProductDetailsCallback callback){

        this.manager = manager;
        this.callback = callback;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


        // Both null cases are treated as an invalid vendor account, whatever the result's own
        // response code is.
        if (inventory == null || inventory.getAllSkuDetails() == null) {
            Logger.d(BillingVendorManager.TAG, "In requestProductDetail, google account is invalid. relogin google account");
            if (callback != null) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.BillingVendorAccountInvalidError);
            }
            return;
        }

        if (callback != null) {
            List<SkuDetails> detailsList = inventory.getAllSkuDetails();
            Logger.d(BillingVendorManager.TAG, "queryInventory result list count:" + detailsList.size());
            // A null errorCode marks success here; the list is passed on exactly as the inventory
            // returned it.
            callback.onResult(detailsList, null);
        }

    }
}
