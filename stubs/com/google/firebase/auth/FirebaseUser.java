// Stand-in for Firebase Authentication (sign-in service that can't be had here): a signed-in user; tests subclass it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;

public abstract class FirebaseUser implements UserInfo {
    public abstract List<? extends UserInfo> getProviderData();

    /** Succeeds only while this user is FirebaseAuth's current user. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (FirebaseAuth.getInstance().getCurrentUser() != this) {
            return Tasks.forException(new Exception("This user is not signed in"));
        }
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString()));
    }
}
