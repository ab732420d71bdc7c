/*
 * Turns the helper's single-consume completion into an IABConsumeCallback call. A failed IabResult
 * is translated with convertIABCodeToErrorCode and reported through onFailed; a successful one is
 * reported through onSuccess. The Purchase that the helper passes back is not forwarded to the
 * caller.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    final BillingVendorManager manager;
    final BillingVendorManager.IABConsumeCallback callback;

    ConsumeFinishedListener(BillingVendorManager dueTo, BillingVendorManager.IABConsumeCallback callback) {
        manager = dueTo;
        this.callback = callback;
    }

    public void onConsumeFinished(final Purchase purchase, final IabResult result) {
        if (result.isFailure()) {
            Logger.d(BillingVendorManager.TAG, "consume failed. result:"+result.toString());
            if (callback != null) {
                // The helper's response code is mapped to the library's error enum, so callers get
                // the same kind of codes as from the other listeners.
                Constants.ErrorCode errorCode = Constants.ErrorCode.convertIABCodeToErrorCode(result.getResponse());
                callback.onFailed(errorCode);
            }
        }
        else {
            Logger.d(BillingVendorManager.TAG, "consume finished");
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}
