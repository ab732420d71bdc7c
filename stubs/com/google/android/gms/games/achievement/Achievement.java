// Stand-in for Google Play Games v1 (games service that can't be had here): one achievement.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getType();

    String getName();

    int getState();

    int getCurrentSteps();

    int getTotalSteps();
}
