// Stand-in for Firebase Authentication (sign-in service that can't be had here): wraps a Facebook token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(final String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return "facebook.com";
            }
        };
    }
}
