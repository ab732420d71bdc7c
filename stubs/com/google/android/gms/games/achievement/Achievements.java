// Stand-in for Google Play Games v1 achievements (games service that can't be had here).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Unlike the Play Games v1 Achievements interface, this stub declares no reveal or revealImmediate
 * methods.
 */
public interface Achievements {
    void unlock(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    void increment(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

    void setSteps(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    Intent getAchievementsIntent(GoogleApiClient client);

    interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    interface LoadAchievementsResult extends Releasable, Result {
        AchievementBuffer getAchievements();
    }
}
