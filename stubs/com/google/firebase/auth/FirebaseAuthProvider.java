// Stand-in for Firebase Authentication (sign-in service that can't be had here).
package com.google.firebase.auth;

public class FirebaseAuthProvider {
    public static final String PROVIDER_ID = "firebase";

    private FirebaseAuthProvider() {
    }
}
