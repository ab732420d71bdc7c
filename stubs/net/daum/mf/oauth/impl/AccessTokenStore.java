// Stand-in for the Daum OAuth SDK's token store (SDK that can't be had here): keeps the access token of a
// client id in the app's SharedPreferences.
package net.daum.mf.oauth.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class AccessTokenStore {
    private static final String PREFS = "DaumOAuthAccessToken";

    private final String clientId;
    private String accessToken;

    /** The token stored for clientId, if any. */
    public AccessTokenStore(Context context, String clientId) {
        this.clientId = clientId;
        this.accessToken = prefs(context).getString(clientId, null);
    }

    /** Stores the token of an authorization callback (its access_token parameter). */
    public AccessTokenStore(Context context, String clientId, Uri callbackUri) {
        this.clientId = clientId;
        this.accessToken = callbackUri.getQueryParameter("access_token");
        prefs(context).edit().putString(clientId, accessToken).commit();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void removeToken(Context context) {
        accessToken = null;
        prefs(context).edit().remove(clientId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
