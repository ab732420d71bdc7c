// Stand-in for Google Play Games v1 leaderboards (games service that can't be had here): one score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    String getDisplayRank();

    String getDisplayScore();

    long getRawScore();

    long getTimestampMillis();

    String getScoreHolderDisplayName();

    Player getScoreHolder();

    String getScoreTag();
}
