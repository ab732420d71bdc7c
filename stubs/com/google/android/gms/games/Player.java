// Stand-in for Google Play Games (games service that can't be had here): the signed-in player.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    Uri getIconImageUri();

    Uri getHiResImageUri();

    long getLastPlayedWithTimestamp();
}
