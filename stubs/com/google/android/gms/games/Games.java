// Stand-in for Google Play Games (games service that can't be had here): hands out clients for a signed-in account,
// and the GoogleApiClient-era (v1) API, whose connection needs a signed-in account (GoogleSignIn.signedInAccount).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StandInClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.internal.GamesApiStandIn;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Api<Api.ApiOptions.NoOptions> API = StandInClient.api("Games.API", true);

    private static final GamesApiStandIn IMPL = new GamesApiStandIn();
    public static final Achievements Achievements = IMPL;
    public static final Leaderboards Leaderboards = IMPL;
    public static final Players Players = IMPL;
    public static final Stats Stats = IMPL;
    public static final Videos Videos = IMPL;

    private Games() {
    }

    /**
     * Both arguments are ignored here and in getLeaderboardsClient; Play Games binds each client
     * to the given activity and account.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    /** The app's "com.google.android.gms.games.APP_ID" meta-data. */
    public static String getAppId(GoogleApiClient client) {
        try {
            ApplicationInfo info = client.getContext().getPackageManager()
                    .getApplicationInfo(client.getContext().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Ignores the client: clears the shared account and answers success at once, with no service
     * call.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.signedInAccount = null;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /**
     * Empty body, unlike Play Games, which shows its popups over the given view.
     */
    public static void setViewForPopups(GoogleApiClient client, View view) {
    }
}
