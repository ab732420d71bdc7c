// Stand-in for Google Play Games v1's API implementation (games service that can't be had here): answers
// for the signed-in account (GoogleSignIn.signedInAccount) and records achievements and scores in the
// same sets as AchievementsClient and LeaderboardsClient. Like the real API it throws IllegalStateException
// while the GoogleApiClient is not connected; results arrive through PendingResult callbacks.
package com.google.android.gms.games.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.Videos;

import java.util.ArrayList;
import java.util.List;

public final class GamesApiStandIn implements Achievements, Leaderboards, Players, Stats, Videos {

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static GoogleSignInAccount account(GoogleApiClient client) {
        checkConnected(client);
        return GoogleSignIn.signedInAccount;
    }

    // Achievements

    @Override
    public void unlock(GoogleApiClient client, String id) {
        checkConnected(client);
        AchievementsClient.UNLOCKED.add(id);
    }

    @Override
    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        unlock(client, id);
        return updated(id);
    }

    @Override
    public void increment(GoogleApiClient client, String id, int numSteps) {
        checkConnected(client);
        synchronized (AchievementsClient.STEPS) {
            Integer steps = AchievementsClient.STEPS.get(id);
            // No cap or unlock here: the sum grows past any total (3 then 5 steps store 8),
            // whereas Play Games stops at the achievement's total steps and unlocks it there.
            AchievementsClient.STEPS.put(id, (steps == null ? 0 : steps) + numSteps);
        }
    }

    @Override
    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        increment(client, id, numSteps);
        return updated(id);
    }

    @Override
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        checkConnected(client);
        // Overwrites, so steps can go down here; Play Games only raises an achievement's steps to
        // at least the given number.
        AchievementsClient.STEPS.put(id, numSteps);
    }

    @Override
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        setSteps(client, id, numSteps);
        return updated(id);
    }

    /** The achievements this stand-in has been given: unlocked ones, then those with steps. */
    @Override
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        checkConnected(client);
        // forceReload is ignored, and unlike Play Games, which loads every achievement the game
        // defines, only ids given to this process appear, with the id as name and total steps
        // equal to current steps.
        final List<Achievement> list = new ArrayList<Achievement>();
        synchronized (AchievementsClient.UNLOCKED) {
            for (String id : AchievementsClient.UNLOCKED) {
                list.add(achievement(id, Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0));
            }
        }
        synchronized (AchievementsClient.STEPS) {
            for (String id : AchievementsClient.STEPS.keySet()) {
                list.add(achievement(id, Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, AchievementsClient.STEPS.get(id)));
            }
        }
        return PendingResults.immediatePendingResult((LoadAchievementsResult) new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(list);
            }

            @Override
            public void release() {
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    @Override
    public Intent getAchievementsIntent(GoogleApiClient client) {
        checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static PendingResult<UpdateAchievementResult> updated(final String id) {
        return PendingResults.immediatePendingResult((UpdateAchievementResult) new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    private static Achievement achievement(final String id, final int type, final int state, final int steps) {
        return new Achievement() {
            public String getAchievementId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getName() {
                return id;
            }

            public int getState() {
                return state;
            }

            public int getCurrentSteps() {
                return steps;
            }

            public int getTotalSteps() {
                return steps;
            }
        };
    }

    // Leaderboards

    @Override
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        checkConnected(client);
        // The last score wins here, even a worse one; Play Games keeps the player's best score for
        // each leaderboard.
        LeaderboardsClient.SUBMITTED_SCORES.put(leaderboardId, score);
    }

    @Override
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        submitScore(client, leaderboardId, score);
        return PendingResults.immediatePendingResult((SubmitScoreResult) new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    @Override
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    @Override
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    /** The last score submitted to the leaderboard, ranked 1; null when none was. */
    @Override
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        // span and leaderboardCollection are ignored; the rank is always 1, the timestamp 0 and
        // the display score the plain number, unlike Play Games' ranked, formatted scores.
        final Player player = new PlayerEntity(account(client));
        final Long raw = LeaderboardsClient.SUBMITTED_SCORES.get(leaderboardId);
        final LeaderboardScore score = raw == null ? null : new LeaderboardScore() {
            public long getRank() {
                return 1;
            }

            public String getDisplayRank() {
                return "1";
            }

            public String getDisplayScore() {
                return String.valueOf(raw);
            }

            public long getRawScore() {
                return raw;
            }

            public long getTimestampMillis() {
                return 0;
            }

            public String getScoreHolderDisplayName() {
                return player.getDisplayName();
            }

            public Player getScoreHolder() {
                return player;
            }

            public String getScoreTag() {
                return null;
            }
        };
        return PendingResults.immediatePendingResult((LoadPlayerScoreResult) new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    // Players

    @Override
    public String getCurrentPlayerId(GoogleApiClient client) {
        return account(client).getId();
    }

    @Override
    public Player getCurrentPlayer(GoogleApiClient client) {
        return new PlayerEntity(account(client));
    }

    // Stats: the service has no stats for the player here.

    @Override
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        checkConnected(client);
        return PendingResults.immediatePendingResult((LoadPlayerStatsResult) new LoadPlayerStatsResult() {
            @Override
            public PlayerStats getPlayerStats() {
                return null;
            }

            @Override
            public void release() {
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    // Videos: nothing is being captured.

    @Override
    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        checkConnected(client);
        return PendingResults.immediatePendingResult((CaptureStateResult) new CaptureStateResult() {
            @Override
            public CaptureState getCaptureState() {
                return new CaptureState(false);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    @Override
    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        checkConnected(client);
        return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
    }
}
