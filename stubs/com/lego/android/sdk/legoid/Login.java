// Stand-in for the LEGO ID SDK's login screen (sign-in SDK that can't be had here): no screen is shown; the
// login is dismissed unless a test has set testUser, the account that then signs in.
package com.lego.android.sdk.legoid;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    /**
     * Test hook: the account that signs in, as the LEGO ID service describes a user
     * ({"PublicUserId", "UserName", "Email", "Gender", "Avatar", "Age", "DateOfBirth"}); null
     * (the default) means the user dismisses the login.
     */
    public static volatile JSONObject testUser;

    private final Interfaces.ILogin listener;

    public Login(Activity activity, Interfaces.ILogin listener) {
        this.listener = listener;
    }

    public void presentLogin() {
        JSONObject user = testUser;
        if (user == null) {
            listener.onLEGOIdLoginDismissed();
            return;
        }
        Cookies.session = user;
        try {
            JSONObject data = new JSONObject().put("PublicUserId", user.getString("PublicUserId"));
            listener.onLEGOIdLoginComplete(new JSONObject().put("Data", data).toString());
        } catch (JSONException e) {
            listener.onLEGOIdLoginConnectionError(com.lego.android.sdk.core.ConnectionErrors.ResponseError, e.toString());
        }
    }
}
