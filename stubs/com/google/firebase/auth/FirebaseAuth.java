// Stand-in for Firebase Authentication (sign-in service that can't be had here): signed out unless a test signs a user in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    /** Test hook: when set, signInWithCredential succeeds and signs this user in; otherwise it fails. */
    public static volatile FirebaseUser credentialSignInUser;

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Test hook: sets (or with null clears) the cached signed-in user. */
    public static void setCurrentUserForTesting(FirebaseUser user) {
        synchronized (INSTANCE) {
            INSTANCE.currentUser = user;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = credentialSignInUser;
        if (credential == null || user == null) {
            return Tasks.forException(new Exception("Firebase sign-in is not available"));
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
