/*
 * Asks the stamp server's restore API, by POST, for the restore records of one user, sending fixed
 * market_type and user_type values along with the user id.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

public class RestoreRequest {
    private static final String TAG = RestoreRequest.class.getName();

    public static void request(String userID, StampApiRequest.Callback callback) {
        // An empty user id is reported as StoreUserSettingError; Restore.StampRestoreCallback
        // turns any such error into an empty restore list.
        if (Utility.isNullOrEmpty(userID)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreUserSettingError;

            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. userId:" + userID);

        } else {
            Map<String, String> params = new ArrayMap<>();
            params.put("user_id", userID);
            params.put("market_type", "gps");
            params.put("user_type", "toy");
            StampApiRequest.request(Request.Method.POST, "restore", params, callback);
        }
    }
}
