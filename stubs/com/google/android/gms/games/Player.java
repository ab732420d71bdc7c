// Stand-in for Google Play Games (games service that can't be had here): the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
