// Stand-in for Firebase Authentication (sign-in service that can't be had here): a provider credential.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
