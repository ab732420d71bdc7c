/*
 * Turns the helper's purchase outcome into an IABPurchaseCallback call. A failed result is mapped
 * through convertIABCodeToErrorCode and reported to onFailed; a successful one wraps the Purchase
 * in a VendorPurchase for onSuccess. It runs after the host activity forwards the billing result
 * to BillingVendorManager.handleActivityResult.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;

import org.json.JSONException;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

    final BillingVendorManager manager;
    final BillingVendorManager.IABPurchaseCallback callback;

    PurchaseFinishedListener(BillingVendorManager manager, BillingVendorManager.IABPurchaseCallback callback){
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase payment) {
        Logger.d(BillingVendorManager.TAG, "onIabPurchaseFinished  result:"+result.toString() + "  payment:"+payment);
        if (result.isFailure()) {
            // The enum value the caller sees depends entirely on how convertIABCodeToErrorCode
            // maps the helper's response code.
            Constants.ErrorCode errorCode = Constants.ErrorCode.convertIABCodeToErrorCode(result.getResponse());
            callback.onFailed(errorCode);
            return;
        }
        Logger.d(BillingVendorManager.TAG, "Vendor Purchase successful");

        try {
            VendorPurchase vendorPurchase = new VendorPurchase(payment);
            if (callback != null) {
                callback.onSuccess(vendorPurchase);
            }
        } catch (JSONException e) {

            Logger.e(BillingVendorManager.TAG, e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.InternalParseError);
            }
        }
    }
}
