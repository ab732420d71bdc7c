// Stand-in for Google Play Games v1 player stats (games service that can't be had here).
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

public interface Stats {
    PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload);

    interface LoadPlayerStatsResult extends Releasable, Result {
        PlayerStats getPlayerStats();
    }
}
