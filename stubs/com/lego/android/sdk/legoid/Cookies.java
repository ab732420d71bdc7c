// Stand-in for the LEGO ID SDK's session cookies (sign-in SDK that can't be had here): the signed-in user's
// session is the cookie "LEGOSession=<PublicUserId>".
package com.lego.android.sdk.legoid;

import android.content.Context;

import org.json.JSONObject;

public class Cookies {
    /** The signed-in user (set by Login), or null. */
    static volatile JSONObject session;

    private final Interfaces.ICookies listener;

    public Cookies(Interfaces.ICookies listener) {
        this.listener = listener;
    }

    public void getAll() {
        JSONObject user = session;
        if (user == null) {
            listener.onLEGOIdCookiesNoCookieValue();
        } else {
            listener.onLEGOICookiesComplete("LEGOSession=" + user.optString("PublicUserId"));
        }
    }

    public static void deleteAll(Context context) {
        session = null;
    }
}
