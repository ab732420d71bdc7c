/*
 * Checks the bridge's Play Games, Facebook and runtime permission calls under Robolectric, with
 * the Google and Facebook client classes exposing static fields that record each call or supply
 * its outcome (signed-in account, achievements, steps, scores, logged events, shown dialogs, login
 * result). A test makes a bridge call, plays the host activity's part by passing on the result of
 * any screen or permission request the SDK started, and reads the answer the bridge posted under
 * the call's key through Screens, polling up to TRIES times. setUp binds a new bridge to a new
 * activity after forgetSdk, and tearDown clears those static fields, so no test sees another's
 * state.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.toy.android.ui.Screens;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's Play Games, Facebook and runtime permission calls on the bridge, through NPAccount
 * to NPGoogleGame, NPFacebook and NXRuntimePermissionManager on their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class NPABridgePlatformTest {
    /**
     * The host activity; the screens the SDK opens for a result and its permission requests are
     * read from this activity's shadow.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Cocos2dxGLSurfaceView(activity);
        NPAForCocos2dx.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        // These static fields outlive a test, so each is cleared or the next test would start
        // signed in, with this test's achievements, scores or Facebook login result.
        GoogleSignIn.signedInAccount = null;
        AchievementsClient.UNLOCKED.clear();
        AchievementsClient.STEPS.clear();
        LeaderboardsClient.SUBMITTED_SCORES.clear();
        AppEventsLogger.loggedEvents.clear();
        ShareDialog.SHOWN.clear();
        AppInviteDialog.SHOWN.clear();
        AppLinkData.testDeferredTargetUri = null;
        LoginManager.testLoginResult = null;
        AccessToken.setCurrentAccessToken(null);
        Screens.forgetSdk();
    }

    /** The screen the SDK opened for a result, once it is open. */
    private Intent screen() throws InterruptedException {
        // The SDK may start the screen from a task posted to the main looper, so the looper is run
        // between 10 ms sleeps, up to 500 times, about 5 s in all.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getNext takes the intent off the shadow's record, so the next call sees the following
        // screen.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The host hands the result of the screen the SDK opened to the bridge. */
    private void hostResult(int requestCode, int resultCode) {
        // Plays the host activity's onActivityResult with no data intent; the bridge routes the
        // result by request code to NPGoogleGame or NPFacebook.
        NPAForCocos2dx.onActivityResult(activity, requestCode, resultCode, null);
    }

    /** How many times, 10 ms apart, these tests look for an answer. */
    private static final int TRIES = 500;

    /**
     * The raw answer string, read once it is posted or after TRIES polls.
     */
    private static String answer(String key) {
        return Screens.result(key, TRIES);
    }

    private static JsonObject json(String key) {
        return Screens.json(key, TRIES);
    }

    /**
     * An errorCode of 0 marks success in the answers these tests read.
     */
    private static int code(String key) throws InterruptedException {
        return json(key).get("errorCode").getAsInt();
    }

    private void connect() throws InterruptedException {
        // With an account already signed in, connecting answers 0 without opening the sign-in
        // screen; with none, the GOOGLE_SIGN_IN screen opens instead.
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g1", "Ann", null, null);
        NPAForCocos2dx.connectGamePlatform("connect");
        assertEquals(0, code("connect"));
        assertTrue(NPAForCocos2dx.isEnableGamePlatform());
    }

    @Test
    public void achievementsAndScoresGoToPlayGames() throws Exception {
        connect();
        // The plain calls take no key and post no answer; the Immediate ones answer under their
        // key.
        NPAForCocos2dx.unlockAchievement("a1");
        NPAForCocos2dx.incrementAchievement("a2", 3);
        NPAForCocos2dx.setStepsAchievement("a3", 5);
        NPAForCocos2dx.submitScore("lb1", 100);
        NPAForCocos2dx.unlockAchievementImmediate("unlock", "a4");
        NPAForCocos2dx.incrementAchievementImmediate("increment", "a2", 2);
        NPAForCocos2dx.setStepsAchievementImmediate("steps", "a5", 4);
        NPAForCocos2dx.submitScoreImmediate("score", "lb2", 200);
        for (String key : new String[] {"unlock", "increment", "steps", "score"}) {
            assertEquals(key, 0, code(key));
        }
        assertTrue(AchievementsClient.UNLOCKED.containsAll(Arrays.asList("a1", "a4")));
        // a2 was incremented by 3 and then by 2, so its steps add up to 5.
        assertEquals(Integer.valueOf(5), AchievementsClient.STEPS.get("a2"));
        // setSteps records the given count itself, here 5.
        assertEquals(Integer.valueOf(5), AchievementsClient.STEPS.get("a3"));
        assertEquals(Integer.valueOf(4), AchievementsClient.STEPS.get("a5"));
        assertEquals(Long.valueOf(100), LeaderboardsClient.SUBMITTED_SCORES.get("lb1"));
        assertEquals(Long.valueOf(200), LeaderboardsClient.SUBMITTED_SCORES.get("lb2"));

        NPAForCocos2dx.loadAchievementData("load", true);
        // The achievement list comes back as a JSON string in the answer's KEY_ACH_LIST field.
        String list = json("load").get("KEY_ACH_LIST").getAsString();
        assertTrue(list, list.contains("\"achievementID\":\"a4\"") && list.contains("\"currentSteps\":5"));
    }

    @Test
    public void playGamesScreensStatsAndSignOut() throws Exception {
        connect();
        NPAForCocos2dx.showAchievement("achievements");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen().getAction());
        hostResult(NPGoogleGame.REQUEST_ACHIEVEMENTS, Activity.RESULT_CANCELED);
        // Cancelling the achievements screen still answers, with an empty string.
        assertEquals("", answer("achievements"));
        NPAForCocos2dx.showLeaderBoard("board", "lb1");
        // The leaderboard id reaches the screen as an extra of its intent.
        assertEquals("lb1", screen().getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        hostResult(NPGoogleGame.REQUEST_LEADERBOARD, Activity.RESULT_OK);
        assertEquals("", answer("board"));
        NPAForCocos2dx.showAllLeaderBoard("boards");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen().getAction());
        // The all-leaderboards screen is handed back under the same REQUEST_LEADERBOARD code as a
        // single board.
        hostResult(NPGoogleGame.REQUEST_LEADERBOARD, Activity.RESULT_OK);
        assertEquals("", answer("boards"));
        NPAForCocos2dx.screenCapture("capture");
        assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", screen().getAction());
        hostResult(NPGoogleGame.REQUEST_SCREEN_CAPTURE, Activity.RESULT_OK);
        // The capture overlay answers a code of 0 once its result arrives.
        assertEquals(0, code("capture"));
        // The stand-in has no statistics for the player.
        NPAForCocos2dx.getPlayerStats("stats", false);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_PLAYER_STATS_NULL, code("stats"));

        NPAForCocos2dx.logoutGamePlatform("logout");
        // Logging out answers 0, disables the platform and clears the signed-in account.
        assertEquals(0, code("logout"));
        assertFalse(NPAForCocos2dx.isEnableGamePlatform());
        assertNull(GoogleSignIn.signedInAccount);
        NPAForCocos2dx.disconnectGamePlatform("disconnect");
        // After the logout there is nothing left to disconnect, so the answer is NOT_CONNECTED.
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, code("disconnect"));
    }

    @Test
    public void signInAndAchievementsImmediateVersusQueued() throws Exception {
        // Not connected: a queued achievement is dropped unanswered, an immediate one answers 90611.
        NPAForCocos2dx.unlockAchievement("a1");
        NPAForCocos2dx.unlockAchievementImmediate("unlock", "a2");
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, code("unlock"));
        // code() has taken the unlock answer, so an empty result store shows the queued call
        // posted none.
        assertTrue(Screens.Natives.results.isEmpty());
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());

        // Signed out: the sign-in screen opens; backing out of it is answered as a cancel.
        NPAForCocos2dx.connectGamePlatform("connect");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen().getAction());
        hostResult(NPGoogleGame.RC_SIGN_IN, Activity.RESULT_CANCELED);
        // The cancel's answer is this code, and the platform stays disabled.
        assertEquals(90201, code("connect"));
        assertFalse(NPAForCocos2dx.isEnableGamePlatform());

        // Connected: the queued one is recorded without an answer, the immediate one answers.
        connect();
        NPAForCocos2dx.unlockAchievement("a1");
        NPAForCocos2dx.unlockAchievementImmediate("unlock", "a2");
        assertEquals(0, code("unlock"));
        assertTrue(Screens.Natives.results.isEmpty());
        // Both queued and immediate unlocks are recorded once connected; the set was empty before,
        // so its size of 2 counts just a1 and a2.
        assertEquals(2, AchievementsClient.UNLOCKED.size());
    }

    @Test
    public void facebookEventsLinksSharingAndPermissionsThroughNPFacebook() throws Exception {
        NPAForCocos2dx.fbActivateApp();
        NPAForCocos2dx.fbDeactivateApp();
        NPAForCocos2dx.fbLogPurchase(1.99, "USD", "gems");
        NPAForCocos2dx.fbLogEvent("level");
        NPAForCocos2dx.fbLogEvent("score", 12.0);
        NPAForCocos2dx.fbLogEvent("tutorial", "{\"step\":\"2\"}");
        NPAForCocos2dx.fbLogEvent("spent", 3.0, "{\"item\":\"sword\"}");
        NPAForCocos2dx.fbSetIsDebugEnabled(true);
        // Each call is logged with its name, its value when given and a parameter bundle: JSON
        // string parameters become bundle entries, and fbLogPurchase puts the currency and content
        // id under fb_currency and fb_content_id.
        assertEquals("[fb_mobile_activate_app Bundle[{}], fb_mobile_deactivate_app Bundle[{}], "
                + "fb_mobile_purchase 1.99 Bundle[{fb_currency=USD, fb_content_id=gems}], level Bundle[{}], score 12.0 Bundle[{}], "
                + "tutorial Bundle[{step=2}], spent 3.0 Bundle[{item=sword}]]", AppEventsLogger.loggedEvents.toString());
        assertTrue(FacebookSdk.isDebugEnabled);

        AppLinkData.testDeferredTargetUri = Uri.parse("pbchoices://promo/7");
        NPAForCocos2dx.fbFetchDeferredAppLink("link");
        // The deferred link's target URI is answered as the errorDetail string.
        assertEquals("pbchoices://promo/7", json("link").get("errorDetail").getAsString());

        // A permission is asked on Facebook's login screen and its key answered with the outcome.
        NPAForCocos2dx.fbAddPermission("permission", "user_friends", 1);
        // The permission name is passed on to the login manager as a one-element list.
        assertEquals(Collections.singletonList("user_friends"), LoginManager.getInstance().lastRequestedPermissions);
        LoginManager.testLoginResult = new LoginResult(new AccessToken("t1", "app", "u1"), Collections.singleton("user_friends"), null);
        hostResult(NPFacebook.RC_LOGIN, Activity.RESULT_OK);
        // A login result that grants user_friends, handed over under RC_LOGIN with RESULT_OK,
        // answers 0.
        assertEquals(0, code("permission"));
        NPAForCocos2dx.fbAddPermission("again", "user_birthday", 1);
        LoginManager.testLoginResult = null;
        hostResult(NPFacebook.RC_LOGIN, Activity.RESULT_CANCELED);
        // With no login result and a cancelled screen, the second request answers
        // CODE_USER_CANCEL.
        assertEquals(NPFacebook.CODE_USER_CANCEL, code("again"));
    }

    @Test
    public void facebookShareIsAnsweredWhenItsDialogCloses() throws Exception {
        NPAForCocos2dx.fbShare("share", "Title", "Text", "https://img.example/i.png", "https://choices.example/p");
        assertEquals("https://choices.example/p", ShareDialog.SHOWN.get(0).getContentUrl().toString());
        // Nothing is answered while the share dialog is open; the answer comes with its result.
        assertEquals("", Screens.pending());
        hostResult(NPFacebook.RC_SHARE, Activity.RESULT_CANCELED);
        assertEquals(NPFacebook.CODE_USER_CANCEL, code("share"));
    }

    @Test
    public void facebookAppInviteIsSentCancelledOrRefused() throws Exception {
        NPAForCocos2dx.fbAppInvite("invite", "https://choices.example/app", "https://img.example/i.png");
        assertEquals("https://choices.example/app", AppInviteDialog.SHOWN.get(0).getApplinkUrl());
        // The app link and preview image are passed to the invite dialog unchanged.
        assertEquals("https://img.example/i.png", AppInviteDialog.SHOWN.get(0).getPreviewImageUrl());
        hostResult(NPFacebook.RC_APP_INVITE, Activity.RESULT_OK);
        assertEquals(0, code("invite"));
        NPAForCocos2dx.fbAppInvite("invite", "https://choices.example/app", "https://img.example/i.png");
        hostResult(NPFacebook.RC_APP_INVITE, Activity.RESULT_CANCELED);
        // RESULT_OK answers 0, while a cancel answers CODE_USER_CANCEL under the same key.
        assertEquals(NPFacebook.CODE_USER_CANCEL, code("invite"));
        // The dialog refuses an app link that is no web address.
        NPAForCocos2dx.fbAppInvite("invite", "choices-app", "https://img.example/i.png");
        // This answer comes without any host result.
        assertEquals(NPFacebook.CODE_INVITE_FAIL, code("invite"));
    }

    @Test
    public void runtimePermissionIsAskedAndItsGrantAnswered() throws Exception {
        // The permissions go as a JSON array string; with an empty message, the request is made at
        // once under request code 11.
        NPAForCocos2dx.requestPermissions("camera", "[\"" + Manifest.permission.CAMERA + "\"]", 11, "");
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        NPAForCocos2dx.onRequestPermissionsResult(activity, 11, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        JsonObject camera = json("camera");
        // The platform's answer goes back as JSON with the request code, the permissions and their
        // grant results in the same order.
        assertEquals(11, camera.get("requestCode").getAsInt());
        assertEquals(Manifest.permission.CAMERA, camera.getAsJsonArray("permissions").get(0).getAsString());
        assertEquals(PackageManager.PERMISSION_GRANTED, camera.getAsJsonArray("grantResults").get(0).getAsInt());
    }

    @Test
    public void permissionDeniedAfterTheMessageOrAlreadyGranted() throws Exception {
        // With a message, the request waits for the player's OK; a denial is answered as such.
        NPAForCocos2dx.requestPermissions("camera", "[\"" + Manifest.permission.CAMERA + "\"]", 12, "The camera scans codes.");
        // With a message the dialog shows first, and no permission is requested until its positive
        // button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the request the button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        NPAForCocos2dx.onRequestPermissionsResult(activity, 12, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(PackageManager.PERMISSION_DENIED, json("camera").getAsJsonArray("grantResults").get(0).getAsInt());

        // Already granted: answered at once, nothing asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NPAForCocos2dx.requestPermissions("granted", "[\"" + Manifest.permission.CAMERA + "\"]", 13, "The camera scans codes.");
        assertEquals(PackageManager.PERMISSION_GRANTED, json("granted").getAsJsonArray("grantResults").get(0).getAsInt());
        // The last requested code is still 12, so no new request was made for code 13.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
