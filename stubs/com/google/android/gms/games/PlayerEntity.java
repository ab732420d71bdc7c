// Stand-in for Google Play Games (games service that can't be had here): the player of a signed-in account.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class PlayerEntity implements Player {
    private final GoogleSignInAccount account;

    public PlayerEntity(GoogleSignInAccount account) {
        this.account = account;
    }

    @Override
    public String getPlayerId() {
        return account.getId();
    }

    @Override
    public String getDisplayName() {
        return account.getDisplayName();
    }

    @Override
    public Uri getIconImageUri() {
        return account.getPhotoUrl();
    }

    @Override
    public Uri getHiResImageUri() {
        return account.getPhotoUrl();
    }

    /** -1: the player has not played with the current player. */
    @Override
    public long getLastPlayedWithTimestamp() {
        return -1;
    }
}
