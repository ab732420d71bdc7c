/*
 * Sends a POST to the stamp server's cancel API with the stamp id, cancel type and description.
 * When the stamp id is null or empty, it instead reports ParameterInvalidError through the
 * callback at once.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

public class CancelRequest {
    private final static String TAG = CancelRequest.class.getName();

    public static void request(String stampId, String cancelType, String description, StampApiRequest.Callback callback) {
        // Only stampId is checked; cancelType and description go into the form as given, and
        // callback is called without a null check, so it must be non-null here.
        if(Utility.isNullOrEmpty(stampId) ){
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;

            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "parameter is invalid.  stampId:" + stampId);

        } else {
            Map<String, String> params = new ArrayMap<>();
            params.put("stamp_id", stampId);
            params.put("cancel_type", cancelType);
            params.put("description", description);

            StampApiRequest.request(Request.Method.POST, "cancel", params, callback);
        }
    }
}
