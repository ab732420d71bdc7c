/*
 * Sends a POST to the stamp server's issue API describing a new stamp for a user and product, with
 * fixed user_type and market_type values. The three JSON arguments are serialized and base64
 * encoded into form fields. Restore.makeConsumedStateTransaction base64-decodes fields with the
 * same service_payload and stamp_payload names from restore responses.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class IssueRequest {
    private final static String TAG = IssueRequest.class.getName();

    public static void request(String userId, String productId,
                               String clientId, JSONObject meta,
                               JSONObject servicePayload,
                               JSONObject stampParameters,
                               String issueType,
                               StampApiRequest.Callback callback) {
        // Only userId and productId are validated; clientId and issueType go into the form
        // unchecked, and callback must be non-null on the error path.
        if(Utility.isNullOrEmpty(userId) || Utility.isNullOrEmpty(productId) ) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;

            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);

            Logger.d(TAG, "Parameter is invalid. userId:" + userId + "productId:" + productId);

        } else {
            Logger.d(TAG, "meta:" + meta + ", servicePayload:" + servicePayload + ", stampParameters:" + stampParameters );

            // meta, servicePayload and stampParameters must be non-null here, since each is turned
            // into text with toString before encoding.
            String gameMetaBase64 = Utility.base64EncodeStr(meta.toString());
            String servicePayloadBase64 = Utility.base64EncodeStr(servicePayload.toString());
            String stampParametersBase64 = Utility.base64EncodeStr(stampParameters.toString());

            Map<String, String> params = new ArrayMap<>();
            params.put("user_id", userId);
            params.put("user_type", "toy");
            params.put("market_type", "gps");
            params.put("product_id", productId);
            params.put("client_id", clientId);
            params.put("issue_type", issueType);
            params.put("game_meta", gameMetaBase64);
            params.put("service_payload", servicePayloadBase64);
            params.put("stamp_payload", stampParametersBase64);

            StampApiRequest.request(Request.Method.POST, "issue", params, callback);
        }
    }
}
