// Stand-in for Google Play Games v1 leaderboards (games service that can't be had here).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    void submitScore(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    Intent getAllLeaderboardsIntent(GoogleApiClient client);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

    /**
     * Empty here; the Play Games v1 result also carries the submitted score data.
     */
    interface SubmitScoreResult extends Result {
    }

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }
}
