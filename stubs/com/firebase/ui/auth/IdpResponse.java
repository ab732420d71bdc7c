// Stand-in for FirebaseUI Auth's sign-in result (sign-in screens that can't be had here): read from the result Intent's extras.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    /** Test hook: extras to put on the result Intent (provider id, token, and a FirebaseUiException). */
    public static final String EXTRA_PROVIDER_TYPE = "idp_provider_type";
    public static final String EXTRA_IDP_TOKEN = "idp_token";
    public static final String EXTRA_ERROR = "idp_error";

    private final String providerType;
    private final String idpToken;
    private final FirebaseUiException error;

    private IdpResponse(String providerType, String idpToken, FirebaseUiException error) {
        this.providerType = providerType;
        this.idpToken = idpToken;
        this.error = error;
    }

    /** Null when there is no Intent or it carries no response (the user backed out). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        String provider = resultIntent.getStringExtra(EXTRA_PROVIDER_TYPE);
        Object extra = resultIntent.getSerializableExtra(EXTRA_ERROR);
        FirebaseUiException error = extra instanceof FirebaseUiException ? (FirebaseUiException) extra : null;
        if (provider == null && error == null) {
            return null;
        }
        return new IdpResponse(provider, resultIntent.getStringExtra(EXTRA_IDP_TOKEN), error);
    }

    public String getProviderType() {
        return providerType;
    }

    public String getIdpToken() {
        return idpToken;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
