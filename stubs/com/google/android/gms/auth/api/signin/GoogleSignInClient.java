// Stand-in for Google Sign-In (sign-in service that can't be had here): answers from GoogleSignIn.signedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        // Carries none of the requested sign-in options.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED, "sign in required")));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        // Only clears the test account and succeeds at once.
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
