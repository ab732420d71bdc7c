// Stand-in for Google Play Games v1 players (games service that can't be had here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    String getCurrentPlayerId(GoogleApiClient client);

    Player getCurrentPlayer(GoogleApiClient client);
}
