// Stand-in for Google Play Games leaderboards (games service that can't be had here): records what it is given.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** The last score submitted per leaderboard id, for tests to inspect. */
    public static final Map<String, Long> SUBMITTED_SCORES = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        SUBMITTED_SCORES.put(leaderboardId, score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
