/*
 * Records the outcome of each purchase in a multi-consume in the code list that consumeProducts
 * created, then hands that list to the caller together with the purchases originally passed in.
 * Codes are appended in the order of the helper's result list: a mapped error value for each
 * failure and 0 for each success.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;

import java.util.ArrayList;
import java.util.List;

class ConsumeMultiListener implements IabHelper.OnConsumeMultiFinishedListener {
    final List purchaseList;
    final BillingVendorManager.IABMultiConsumeCallback callback;
    final ArrayList errorCodeList;
    final BillingVendorManager manager;

    ConsumeMultiListener(BillingVendorManager dueTo, ArrayList codeList, BillingVendorManager.IABMultiConsumeCallback multiConsumeCallback, List purchases) {
        manager = dueTo;
        errorCodeList = codeList;
        callback = multiConsumeCallback;
        purchaseList = purchases;
    }

    /**
     * For results success, failure, success the list becomes 0, the mapped code, 0; the purchases
     * argument from the helper is not used, because the caller gets purchaseList.
     */
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> Iabresults) {
        for (IabResult iabResult : Iabresults) {
            if (iabResult.isFailure()) {

                // failed consumes are recorded with their mapped error code, successes with 0
                Constants.ErrorCode errorCode = Constants.ErrorCode.convertIABCodeToErrorCode(iabResult.getResponse());
                errorCodeList.add(errorCode.getValue());
            } else {
                errorCodeList.add(0);
            }
        }

        if (callback != null) {
            callback.onResult(purchaseList, errorCodeList);
        }
    }
}
