// Stand-in for Firebase Authentication (sign-in service that can't be had here): a sign-in outcome.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
