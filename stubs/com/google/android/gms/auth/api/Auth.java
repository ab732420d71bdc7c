// Stand-in for Google Sign-In's legacy entry point (sign-in service that can't be had here).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StandInClient;

public final class Auth {
    /** The sign-in API for GoogleApiClient; its connection needs no account. */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = StandInClient.api("Auth.GOOGLE_SIGN_IN_API", false);

    /** A sign-in result reads as cancelled (12501) unless a test set GoogleSignIn.signedInAccount. */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Ignores data and answers from the test account, whereas the real API reads the
            // result that the sign-in screen put in the intent.
            GoogleSignInAccount account = GoogleSignIn.signedInAccount;
            if (account == null) {
                return new GoogleSignInResult(null, new Status(12501, "sign in cancelled"));
            }
            return new GoogleSignInResult(account, new Status(0));
        }

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            // Ignores the client and its sign-in options.
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /** Signed in only while a test has set GoogleSignIn.signedInAccount; else SIGN_IN_REQUIRED (4). */
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignIn.signedInAccount;
            Status status = account == null ? new Status(4, "sign in required") : new Status(0);
            return PendingResults.immediatePendingResult(new GoogleSignInResult(account, status));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Only clears the test account; the client is not used.
            GoogleSignIn.signedInAccount = null;
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private Auth() {
    }
}
