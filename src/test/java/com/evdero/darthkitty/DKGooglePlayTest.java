/*
 * Drives DKGooglePlay's static API on a Robolectric ChoicesActivity by answering each screen the
 * game starts for a result, then checking the state it reports. Sign-in is asynchronous. signIn
 * only starts a screen. isSignedIn, hasAttemptedSignIn and getUsername change only after that
 * screen's result is delivered and the main looper is idled. The tests choose the account that
 * GoogleSignIn hands back by setting the static GoogleSignIn.signedInAccount before each answer,
 * so they control whether it carries the games scope.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DKGooglePlayTest {
    /**
     * Shadow of the activity built in setUp. It queues the intents started for a result, which
     * answer pops, and it delivers results back to the activity.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // init keeps the first instance, so each test starts from a fresh one.
        DKGooglePlay.g_instance = null;
        // setup() takes the activity through create, start and resume before any DKGooglePlay call
        // is made.
        shadow = shadowOf(Robolectric.buildActivity(ChoicesActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        // Static state outlives a test, so the account is cleared here to keep one test's account
        // from leaking into the next.
        GoogleSignIn.signedInAccount = null;
    }

    /** Answers the screen the game started last, asserting its request code. */
    private void answer(int requestCode, int resultCode) {
        // getNextStartedActivityForResult removes the oldest pending screen, so answers must be
        // given in the order the game started the screens.
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        shadow.receiveResult(screen.intent, resultCode, new Intent());
        // Handling the result may post work to the main looper. Idling runs that work so the
        // checks made after answer see the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThenScoresAchievementsScreensAndSignOut() {
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g1", "Ann", null, null, Games.SCOPE_GAMES_LITE);
        DKGooglePlay.signIn();
        // An attempt counts only once the sign-in screen has returned, not when it is started.
        assertFalse(DKGooglePlay.hasAttemptedSignIn());
        // 100 is the request code of the sign-in screen in both tests.
        answer(100, Activity.RESULT_OK);
        assertTrue(DKGooglePlay.isSignedIn());
        assertTrue(DKGooglePlay.hasAttemptedSignIn());
        assertEquals("Ann", DKGooglePlay.getUsername());

        DKGooglePlay.submitLeaderboard("lb-chapters", 12);
        DKGooglePlay.submitAchievement("ach-first");
        DKGooglePlay.submitAchievementWithSteps("ach-steps", 3);
        // Scores are recorded per leaderboard id as a Long, so 12 is compared as Long.valueOf(12).
        assertEquals(Long.valueOf(12), LeaderboardsClient.SUBMITTED_SCORES.get("lb-chapters"));
        assertTrue(AchievementsClient.UNLOCKED.contains("ach-first"));
        assertEquals(Integer.valueOf(3), AchievementsClient.STEPS.get("ach-steps"));
        DKGooglePlay.showAchievements();
        // The achievements and leaderboards screens start with codes 102 and 103. They are popped
        // to check the codes but never answered.
        assertEquals(102, shadow.getNextStartedActivityForResult().requestCode);
        DKGooglePlay.showLeaderboards();
        assertEquals(103, shadow.getNextStartedActivityForResult().requestCode);

        DKGooglePlay.signOut();
        assertFalse(DKGooglePlay.isSignedIn());
        // After signOut, an achievement submission must not reach AchievementsClient.
        DKGooglePlay.submitAchievement("ach-after-sign-out");
        assertFalse(AchievementsClient.UNLOCKED.contains("ach-after-sign-out"));
    }

    @Test
    public void cancelSilentFallbackAndGamesScopeRequest() {
        DKGooglePlay.signIn();
        answer(100, Activity.RESULT_CANCELED);
        // A cancelled screen still counts as an attempt and leaves the player signed out.
        assertTrue(DKGooglePlay.hasCancelledSignIn());
        assertTrue(DKGooglePlay.hasAttemptedSignIn());
        assertFalse(DKGooglePlay.isSignedIn());

        // Silent sign-in finds no account and falls back to the sign-in screen.
        DKGooglePlay.silentSignIn();
        // Idling lets the silent attempt finish and start the fallback sign-in screen, which the
        // answer with code 100 then consumes.
        shadowOf(Looper.getMainLooper()).idle();
        // This account has no games scope, so the sign-in answered next cannot complete on its
        // own.
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g2", "Bo", null, null);
        answer(100, Activity.RESULT_OK);
        // The account lacks the games scope: it is requested, and once granted sign-in runs again.
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g2", "Bo", null, null, Games.SCOPE_GAMES_LITE);
        // 104 is the scope request. Granting it does not sign in by itself; isSignedIn stays false
        // until the repeated sign-in screen at 100 is answered.
        answer(104, Activity.RESULT_OK);
        assertFalse(DKGooglePlay.isSignedIn());
        answer(100, Activity.RESULT_OK);
        assertTrue(DKGooglePlay.isSignedIn());
        assertEquals("Bo", DKGooglePlay.getUsername());
    }
}
