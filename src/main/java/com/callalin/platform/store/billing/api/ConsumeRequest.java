/*
 * Sends a POST to the stamp server's consume API for one stamp, after checking that both the stamp
 * id and the consume type are non-empty.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

public class ConsumeRequest {
    private static final String TAG = ConsumeRequest.class.getName();
    public static void request(String stampId, String consumeType, StampApiRequest.Callback callback) {
        // If either value is missing, it fails synchronously with ParameterInvalidError before any
        // network work; callback must be non-null on this path.
        if( Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(consumeType) ) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "  consumeType:" + consumeType);
        } else{
            Map<String, String> params = new ArrayMap<>();
            params.put("stamp_id", stampId);
            params.put("consume_type", consumeType);
            StampApiRequest.request(Request.Method.POST, "consume", params, callback);
        }
    }
}
