/*
 * Issues a GET to the stamp server's enter API with the client id and a fixed market_type value.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

public class EnterRequest {
    private static final String TAG = EnterRequest.class.getName();

    public static void request(String clientId, StampApiRequest.Callback callback) {
        // An empty client id is reported as StoreInitializeFailError rather than as a parameter
        // error, and only when a callback was supplied; with no callback this branch does nothing.
        if (Utility.isNullOrEmpty(clientId)) {
            if(callback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.StoreInitializeFailError;
                StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
                callback.onError(error);
                Logger.d(TAG, "Parameter is invalid. clientId:" + clientId);
            }
        } else {
            Map<String, String> params = new ArrayMap<>();
            params.put("market_type", "gps");
            params.put("client_id", clientId);
            StampApiRequest.request(Request.Method.GET, "enter", params, callback);
        }
    }
}
