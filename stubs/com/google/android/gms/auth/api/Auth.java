// Stand-in for Google Sign-In's legacy entry point (sign-in service that can't be had here).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /** A sign-in result reads as cancelled (12501) unless a test set GoogleSignIn.signedInAccount. */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = GoogleSignIn.signedInAccount;
            if (account == null) {
                return new GoogleSignInResult(null, new Status(12501, "sign in cancelled"));
            }
            return new GoogleSignInResult(account, new Status(0));
        }
    };

    private Auth() {
    }
}
