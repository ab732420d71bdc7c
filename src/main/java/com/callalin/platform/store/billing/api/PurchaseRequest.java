/*
 * Forwards vendor purchase data for a stamp to the stamp server's purchase API as a POST form.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

public class PurchaseRequest {
    private static final String TAG = PurchaseRequest.class.getName();
    public static void request(String stampId, String purchaseData, StampApiRequest.Callback callback) {
        // Both stampId and purchaseData must be non-empty; otherwise ParameterInvalidError is
        // delivered synchronously to callback, which must then be non-null, and no request is
        // made.
        if ((Utility.isNullOrEmpty(stampId)) || (Utility.isNullOrEmpty(purchaseData))) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId +"   purchaseData:" + purchaseData);

        } else {
            Map<String, String> params = new ArrayMap<String, String>();
            params.put("stamp_id", stampId);
            params.put("purchase_data", purchaseData);
            StampApiRequest.request(Request.Method.POST, "purchase", params, callback);
        }
    }
}
