/*
 * Links the Enter API response to helper setup. On success it stores the response's public key on
 * the manager and starts initIabHelper with the same context and init callback; on error it
 * reports the API's code and message to the init callback.
 */
package com.callalin.platform.store.billing.vendor;

import android.content.Context;

import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import org.json.JSONObject;

class InitRequestCallback implements StampApiRequest.Callback {
    final BillingVendorManager manager;
    final BillingVendorManager.IABInitCallback callback;
    final Context context;

    InitRequestCallback(BillingVendorManager dueTo, BillingVendorManager.IABInitCallback due, Context context) {
        manager = dueTo;
        callback = due;
        this.context = context;
    }

    public void onError(StampApiError error) {
        Logger.d(BillingVendorManager.TAG, "[initialize failed]:" + error);
        callback.onFailedToRequest(error.getCode(), error.getMessage());
    }

    public void onResponse(JSONObject object) {
        Logger.d(BillingVendorManager.TAG, "enter onResponse : " + object.toString());

        // This must be stored before initIabHelper runs, because the helper's constructor reads
        // base64PublicKey.
        manager.base64PublicKey = object.optString("public_key_data");
        manager.initIabHelper(context, callback);
    }
}
