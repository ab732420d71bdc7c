// Stand-in for Google Sign-In (sign-in service that can't be had here): a signed-in account, made by tests.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    final Set<Scope> grantedScopes;

    /** Test hook: builds an account; put it in GoogleSignIn.signedInAccount to sign it in. */
    public GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl, Scope... grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.grantedScopes = Collections.unmodifiableSet(new HashSet<Scope>(Arrays.asList(grantedScopes)));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
