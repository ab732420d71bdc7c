/*
 * Delivers the outcome of IabHelper.startSetup to the init callback that initIabHelper stored on
 * the manager, mapping a failed result to a Constants.ErrorCode value and message. When no
 * callback is pending, the result is only logged.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    final BillingVendorManager manager;

    IabSetupListener(final BillingVendorManager manager) {
        this.manager = manager;
    }

    public void onIabSetupFinished(final IabResult result) {
        Logger.d(BillingVendorManager.TAG, "In initIabHelper, iabInitCallback : " + manager.iabInitCallback);

        if (manager.iabInitCallback != null) {
            if (result.isFailure()) {

                // report the setup failure to the pending init callback
                Constants.ErrorCode errorCode = Constants.ErrorCode.convertIABCodeToErrorCode(result.getResponse());
                manager.iabInitCallback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());

            } else {
                manager.iabInitCallback.onSuccess();
            }

            // Clearing the field after a single report means a later setup result finds null and
            // reports nothing, and the manager stops holding the callback object.
            manager.iabInitCallback = (BillingVendorManager.IABInitCallback) null;
        }
    }
}
