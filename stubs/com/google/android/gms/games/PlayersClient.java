// Stand-in for Google Play Games players (games service that can't be had here): the player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            // 4: sign-in required
            return Tasks.forException(new ApiException(new Status(4, "sign in required")));
        }
        return Tasks.forResult((Player) new PlayerEntity(account));
    }
}
