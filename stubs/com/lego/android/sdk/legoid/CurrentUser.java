// Stand-in for the LEGO ID SDK's current-user request (sign-in SDK that can't be had here): answers from the
// signed-in user, or as not authenticated.
package com.lego.android.sdk.legoid;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
    private final Interfaces.ICurrentUser listener;

    public CurrentUser(Interfaces.ICurrentUser listener, Context context) {
        this.listener = listener;
    }

    public void executeRequest() {
        JSONObject user = Cookies.session;
        try {
            JSONObject data = user == null ? new JSONObject() : new JSONObject(user.toString());
            data.put("Authenticated", user != null);
            listener.onCurrentUserRequestComplete(new JSONObject().put("Data", data).toString());
        } catch (JSONException e) {
            listener.onCurrentUserRequestFailed(com.lego.android.sdk.core.ConnectionErrors.ResponseError, e.toString());
        }
    }
}
