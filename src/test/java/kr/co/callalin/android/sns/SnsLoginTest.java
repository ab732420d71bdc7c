/*
 * Logs in through each login type the way the game does, by calling NPAForCocos2dx with a result
 * tag. Each test checks the answer under that tag through Screens.json, the session type in
 * NXToySessionManager, and the requests and accounts on the ToyServer that Screens.start runs.
 * Provider libraries read test fields such as LoginManager.testLoginResult,
 * GoogleSignIn.signedInAccount, Login.testUser and GraphRequest.testFriends, which tests set to
 * sign a user in. Dialogs, web view redirects and activity results are driven directly. The
 * helpers poll the main looper for up to 1000 rounds of 10 ms until the screen they wait for
 * appears.
 */
package kr.co.callalin.android.sns;

import static kr.co.callalin.toy.android.ui.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.android.ui.NPNXComSearchIDPWDialog;
import com.callalin.android.ui.NPNXComSignUpUserAuthWebDialog;
import com.callalin.npaccount.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lego.android.sdk.legoid.Login;
import com.lego.android.sdk.legoid.PartnerTokenServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.daum.NPDaumLoginWebDialog;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.npaccount.NPAForCocos2dx;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.Screens;
import kr.co.callalin.toy.server.ToyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Logging in through each provider as the game does, to the session and the game's onNPAResult. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class SnsLoginTest {
    private Screens game;
    private ToyServer server;
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // Each test gets a fresh game, and takes its server and activity from it.
        game = Screens.start();
        server = game.server;
        activity = game.activity;
    }

    @After
    public void stopServer() throws Exception {
        game.close();
    }

    /** The dialog shown under tag, once it is up (its request may still be on its way). */
    private Dialog dialog(String tag) throws InterruptedException {
        // Each round idles the main looper and runs pending fragment transactions so that a dialog
        // committed by a callback becomes findable; only a showing dialog is returned.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.getFragmentManager().executePendingTransactions();
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment.getDialog();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog " + tag);
    }

    private static void awaitVisible(View view) throws InterruptedException {
        // Polls for about 10 seconds at most (1000 rounds of 10 ms) while a callback makes the
        // view visible.
        for (int i = 0; i < 1000 && view.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** The next screen the activity was asked to start for a result, once it has been. */
    private ShadowActivity.IntentForResult startedForResult() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivityForResult takes the entry off the list, so each call returns
            // the next screen started.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started for a result");
    }

    private int sessionType() {
        return NXToySessionManager.getInstance(activity).getSession().getType();
    }

    @Test
    public void pickerLogsInWithTheChosenTypeAndCancelsOnBack() throws Exception {
        // A login of no type opens the picker on the game's default login types.
        NPAForCocos2dx.setOptions("{\"defaultLoginTypeList\":[4,9999]}");
        // Type 0 opens the picker, and its texts are expected to include Email and then Guest.
        NPAForCocos2dx.login("picked", 0);
        NPLoginSelectDialog picker = game.screen(NPLoginSelectDialog.TAG);
        assertTrue(Screens.texts(picker.getDialog().getWindow().getDecorView()).contains("Email\nGuest\n"));
        // Backing out of the picker answers the game under the same tag with error code 10006.
        picker.onBackPressed();
        assertEquals(10006, json("picked").get("errorCode").getAsInt());

        NPAForCocos2dx.login("picked", 0);
        picker = game.screen(NPLoginSelectDialog.TAG);
        Dialog screen = picker.getDialog();
        // Picker rows are found by their tag, which is the login type constant.
        screen.getWindow().getDecorView().findViewWithTag(NPAccount.LOGIN_TYPE_GUEST).performClick();
        JsonObject login = json("picked");
        assertEquals(0, login.get("errorCode").getAsInt());
        assertEquals(activity.getString(R.string.npres_loginsuccess), login.get("errorText").getAsString());
        assertEquals(NPAccount.LOGIN_TYPE_GUEST, sessionType());
        // Once the login succeeds the picker is no longer showing.
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());
    }

    @Test
    public void emailChecksItsFieldsThenSignsIn() throws Exception {
        // A registered account with a known password, used both for the wrong-password step and
        // for the sign-in.
        ToyServer.Account account = server.addAccount("player@example.com", "secret1");
        NPAForCocos2dx.login("email", NPAccount.LOGIN_TYPE_EMAIL);

        Dialog check = dialog("NPEmailLoginCheckDialog");
        // Continuing with an empty email only shows a message; no CheckEmailAccountRegistered
        // request reaches the server.
        check.findViewById(R.id.btContinue).performClick();
        assertEquals(View.VISIBLE, check.findViewById(R.id.tvMessageArea).getVisibility());
        assertNull(server.lastRequest("CheckEmailAccountRegistered"));
        ((NXEditText) check.findViewById(R.id.etEmailInput)).setText("player@example.com");
        check.findViewById(R.id.btContinue).performClick();

        // A registered email leads on to the sign-in dialog.
        Dialog signIn = dialog("NPEmailLoginDialog");
        ((NXEditText) signIn.findViewById(R.id.etPasswordInput)).setText("guess");
        signIn.findViewById(R.id.btLogin).performClick();
        // The wrong-password message is awaited, not read at once, because it appears only after
        // the login request answers.
        awaitVisible(signIn.findViewById(R.id.tvMessageArea));
        assertEquals(activity.getString(R.string.np_email_login_check_password_msg),
                ((TextView) signIn.findViewById(R.id.tvMessageArea)).getText().toString());

        ((NXEditText) signIn.findViewById(R.id.etPasswordInput)).setText("secret1");
        signIn.findViewById(R.id.btLogin).performClick();
        JsonObject login = json("email");
        assertEquals(0, login.get("errorCode").getAsInt());
        // npSN in the result is the npsn of the server account.
        assertEquals(account.npsn, login.getAsJsonObject("result").get("npSN").getAsLong());
        assertEquals(NPAccount.LOGIN_TYPE_EMAIL, sessionType());

        // The email provider remembers the signed-in address, so it reports itself connected.
        List<Integer> status = new CopyOnWriteArrayList<>();
        // Collects each error code from the callback; exactly one 0 is expected.
        NPAccount.getInstance().getSnsConnectionStatus(activity, (result, connection) -> status.add(result.errorCode));
        assertEquals(Arrays.asList(0), status);
    }

    @Test
    public void emailSignUpAsksForALongerPasswordThenMakesTheAccount() throws Exception {
        NPAForCocos2dx.login("email", NPAccount.LOGIN_TYPE_EMAIL);
        Dialog check = dialog("NPEmailLoginCheckDialog");
        ((NXEditText) check.findViewById(R.id.etEmailInput)).setText("new@example.com");
        check.findViewById(R.id.btContinue).performClick();

        // An unregistered email opens the same dialog tag, this time with a sign-up button.
        Dialog signUp = dialog("NPEmailLoginDialog");
        assertNotNull(signUp.findViewById(R.id.btSignUp));
        ((NXEditText) signUp.findViewById(R.id.etPasswordInput)).setText("12345");
        // A five-character password is refused locally: a message shows and no EmailAccountSignUp
        // request is sent; six characters are accepted.
        signUp.findViewById(R.id.btSignUp).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.tvMessageArea).getVisibility());
        assertNull(server.lastRequest("EmailAccountSignUp"));

        ((NXEditText) signUp.findViewById(R.id.etPasswordInput)).setText("123456");
        signUp.findViewById(R.id.btSignUp).performClick();
        assertEquals(0, json("email").get("errorCode").getAsInt());
        // The sign-up created the account on the server.
        assertNotNull(server.account("new@example.com"));
        assertEquals(NPAccount.LOGIN_TYPE_EMAIL, sessionType());
    }

    @Test
    public void legoIdSignsInThroughItsSdkAndPartnerToken() throws Exception {
        // The partner token server runs only inside this block and is closed when the block ends.
        try (PartnerTokenServer tokenServer = PartnerTokenServer.start()) {
            NPAForCocos2dx.login("lego", NPAccount.LOGIN_TYPE_LEGOID);
            // With Login.testUser unset, login fails with 90906 and no session is made, so the
            // type reads -1.
            assertEquals(90906, json("lego").get("errorCode").getAsInt());
            assertEquals(-1, sessionType());

            // Setting testUser signs this user in at the next login.
            Login.testUser = new JSONObject().put("PublicUserId", "lego-7").put("UserName", "Brick").put("Email", "b@example.com")
                    .put("Gender", "female").put("Avatar", "https://a.example/7.png").put("Age", 12).put("DateOfBirth", "/Date(0)/");
            NPAForCocos2dx.login("lego", NPAccount.LOGIN_TYPE_LEGOID);
            assertEquals(0, json("lego").get("errorCode").getAsInt());
            assertEquals(NPAccount.LOGIN_TYPE_LEGOID, sessionType());
            assertNotNull(server.account("lego-7"));
            // The Login request's password is the partner token for "lego-7" and the second
            // argument given here.
            assertEquals(PartnerTokenServer.tokenFor("lego-7", "placeholder"), server.lastRequest("Login").get("pw").getAsString());

            NPAForCocos2dx.getSnsUserInfo("info", NPAccount.LOGIN_TYPE_LEGOID);
            JsonObject info = json("info").getAsJsonObject("data");
            assertEquals("Brick", info.get(NPAuthPlugin.KEY_NAME).getAsString());
            assertEquals(NPAuthPlugin.GENDER_FEMALE, info.get(NPAuthPlugin.KEY_GENDER).getAsInt());
            // DateOfBirth "/Date(0)/" counts milliseconds from the epoch, so 0 becomes 1970.01.01.
            assertEquals("1970.01.01", info.get(NPAuthPlugin.KEY_BIRTHDAY).getAsString());
        }
    }

    @Test
    public void daumRedirectGivesTheTokenAndItsErrorsAreReported() throws Exception {
        NPAForCocos2dx.login("daum", NPAccount.LOGIN_TYPE_DAUM);
        Dialog page = dialog(NPDaumLoginWebDialog.TAG);
        WebView webView = (WebView) page.findViewById(R.id.npcommon_webview);
        // The page loads the authorize URL with the token response type.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://apis.daum.net/oauth2/authorize?response_type=token&client_id=placeholder"));
        // The web view client's redirect hook is called directly with the fragment result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "daum-placeholder://oauth#error=access_denied");
        // access_denied maps to CODE_DAUM_ACCESS_DENIED, and server_error falls to
        // CODE_DAUM_UNKNOWN.
        assertEquals(NPDaum.CODE_DAUM_ACCESS_DENIED, json("daum").get("errorCode").getAsInt());
        NPAForCocos2dx.login("daum", NPAccount.LOGIN_TYPE_DAUM);
        page = dialog(NPDaumLoginWebDialog.TAG);
        webView = (WebView) page.findViewById(R.id.npcommon_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "daum-placeholder://oauth#error=server_error");
        assertEquals(NPDaum.CODE_DAUM_UNKNOWN, json("daum").get("errorCode").getAsInt());

        NPAForCocos2dx.login("daum", NPAccount.LOGIN_TYPE_DAUM);
        page = dialog(NPDaumLoginWebDialog.TAG);
        webView = (WebView) page.findViewById(R.id.npcommon_webview);
        // A token in the fragment logs in, and that token is sent as the Login password.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "daum-placeholder://oauth#access_token=daum-token-1&token_type=bearer&expires_in=3600");
        assertEquals(0, json("daum").get("errorCode").getAsInt());
        assertEquals(NPAccount.LOGIN_TYPE_DAUM, sessionType());
        assertEquals("daum-token-1", server.lastRequest("Login").get("pw").getAsString());

        NPAForCocos2dx.getSnsTokenList("token");
        assertTrue(json("token").get("success").getAsBoolean());

        // Daum signs everyone in with one id; another user's token is another account.
        long first = NXToySessionManager.getInstance(activity).getSession().getNpsn();
        NPAForCocos2dx.login("daum", NPAccount.LOGIN_TYPE_DAUM);
        page = dialog(NPDaumLoginWebDialog.TAG);
        webView = (WebView) page.findViewById(R.id.npcommon_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "daum-placeholder://oauth#access_token=daum-token-2&token_type=bearer&expires_in=3600");
        assertEquals(0, json("daum").get("errorCode").getAsInt());
        // The second token signs in to a different npsn than the first.
        assertNotEquals(first, NXToySessionManager.getInstance(activity).getSession().getNpsn());
    }

    @Test
    public void facebookLoginCancelsOrSignsInAndIsManagedFromTheGame() throws Exception {
        NPAForCocos2dx.login("fb", NPAccount.LOGIN_TYPE_FACEBOOK);
        // A cancelled result for the login request code answers the game with CODE_USER_CANCEL.
        NPAForCocos2dx.onActivityResult(activity, NPFacebook.RC_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(NPAuthPlugin.CODE_USER_CANCEL, json("fb").get("errorCode").getAsInt());

        // The next login returns this token for user "fb-9".
        LoginManager.testLoginResult = new LoginResult(new AccessToken("fb-token", "app", "fb-9"), Collections.<String>emptySet(), Collections.<String>emptySet());
        NPAForCocos2dx.login("fb", NPAccount.LOGIN_TYPE_FACEBOOK);
        NPAForCocos2dx.onActivityResult(activity, NPFacebook.RC_LOGIN, Activity.RESULT_OK, null);
        assertEquals(0, json("fb").get("errorCode").getAsInt());
        assertEquals(NPAccount.LOGIN_TYPE_FACEBOOK, sessionType());
        assertNotNull(server.account("fb-9"));

        NPAForCocos2dx.getSnsConnectionStatus("status");
        JsonObject status = json("status");
        assertTrue(status.get("connected").getAsBoolean());
        assertTrue(status.get("success").getAsBoolean());
        NPAForCocos2dx.getSnsTokenList("token");
        assertTrue(json("token").get("success").getAsBoolean());
        // After disconnect, the status reports not connected and the token list fails with
        // CODE_NOT_SUPPORT.
        NPAForCocos2dx.snsDisconnect("off", NPAccount.LOGIN_TYPE_FACEBOOK);
        assertFalse(json("off").get("connected").getAsBoolean());
        NPAForCocos2dx.getSnsTokenList("token");
        JsonObject token = json("token");
        assertFalse(token.get("success").getAsBoolean());
        assertEquals(NPAuthPlugin.CODE_NOT_SUPPORT, token.get("resultCode").getAsInt());
    }

    @Test
    public void facebookFriendsReachTheGameAllPagedOrPlayingOnly() throws Exception {
        // A guest has no friends list.
        NPAForCocos2dx.login("guest", NPAccount.LOGIN_TYPE_GUEST);
        // The guest result is read first so that the login has answered before friends is asked.
        json("guest");
        NPAForCocos2dx.friends("friends");
        assertEquals(NPAuthPlugin.CODE_NOT_SUPPORT, json("friends").get("errorCode").getAsInt());

        List<JSONObject> friends = new ArrayList<>();
        // 30 friends, of whom every tenth (f10, f20 and f30) has installed is true.
        for (int i = 1; i <= 30; i++) {
            friends.add(new JSONObject().put("id", "f" + i).put("name", "Friend " + i).put("installed", i % 10 == 0));
        }
        GraphRequest.testFriends.put("fb-9", friends);
        LoginManager.testLoginResult = new LoginResult(new AccessToken("fb-token", "app", "fb-9"), Collections.<String>emptySet(), Collections.<String>emptySet());
        NPAForCocos2dx.login("fb", NPAccount.LOGIN_TYPE_FACEBOOK);
        NPAForCocos2dx.onActivityResult(activity, NPFacebook.RC_LOGIN, Activity.RESULT_OK, null);
        assertEquals(0, json("fb").get("errorCode").getAsInt());

        NPAForCocos2dx.friends("friends");
        // friends with no paging arguments returns all 30.
        assertEquals(30, json("friends").getAsJsonObject("result").getAsJsonArray("friends").size());
        // Page 1 holds 25 friends and reports a next page.
        NPAForCocos2dx.friends("page", false, 1, "");
        JsonObject page = json("page").getAsJsonObject("result");
        assertEquals(25, page.getAsJsonArray("friends").size());
        assertTrue(page.get("hasNext").getAsBoolean());
        // Page 2 is expected to hold only f30, serialized with id, name and installed, and to
        // report no next page.
        NPAForCocos2dx.friends("page", true, 2, "");
        page = json("page").getAsJsonObject("result");
        assertEquals("[{\"id\":\"f30\",\"name\":\"Friend 30\",\"installed\":true}]", page.getAsJsonArray("friends").toString());
        assertFalse(page.get("hasNext").getAsBoolean());
        // fbGetFriends with true returns the three friends marked installed, f10 first.
        NPAForCocos2dx.fbGetFriends("playing", true);
        JsonObject playing = json("playing");
        assertTrue(playing.get("success").getAsBoolean());
        assertEquals(3, playing.getAsJsonArray("friends").size());
        assertEquals("f10", playing.getAsJsonArray("friends").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void nexonComChecksItsFieldsThenSignsInOrCancels() throws Exception {
        server.addAccount("nx-id", "pw-1");
        NPAForCocos2dx.login("nx", NPAccount.LOGIN_TYPE_NXCOM);
        Dialog signIn = dialog("NPNXComLoginDialog");
        signIn.findViewById(R.id.nplogin_login_btn).performClick();
        // With an empty id, a toast asks for it before any request is sent.
        assertEquals(activity.getString(R.string.nplogin_need_id), ShadowToast.getTextOfLatestToast());
        ((TextView) signIn.findViewById(R.id.nplogin_id)).setText("nx-id");
        ((TextView) signIn.findViewById(R.id.nplogin_pw)).setText("guess");
        signIn.findViewById(R.id.nplogin_login_btn).performClick();
        // Waits first for the LoginWithNX request to reach the server, then up to about one second
        // more for the server's message toast.
        for (int i = 0; i < 1000 && server.lastRequest("LoginWithNX") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 100 && !"wrong password".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        ((TextView) signIn.findViewById(R.id.nplogin_pw)).setText("pw-1");
        signIn.findViewById(R.id.nplogin_login_btn).performClick();
        assertEquals(0, json("nx").get("errorCode").getAsInt());
        assertEquals(NPAccount.LOGIN_TYPE_NXCOM, sessionType());

        NPAForCocos2dx.login("nx", NPAccount.LOGIN_TYPE_NXCOM);
        // Closing the dialog answers the game with CODE_USER_CANCEL.
        dialog("NPNXComLoginDialog").findViewById(R.id.nxcom_login_close_btn).performClick();
        assertEquals(NPAuthPlugin.CODE_USER_CANCEL, json("nx").get("errorCode").getAsInt());
    }

    @Test
    public void nexonComAuthPopupHandsItsResultToThePage() throws Exception {
        // Opens the search dialog directly, with empty JSON options.
        NPNXComSearchIDPWDialog.newInstance("{}", NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID).show(activity.getFragmentManager(), "search");
        WebView page = (WebView) dialog("search").findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nxp://authpopup/?openurl=https://account.example/auth?step=1");
        WebView popup = (WebView) dialog(NPNXComSignUpUserAuthWebDialog.TAG).findViewById(R.id.webview);
        // A base64 value keeps its padding and its plus.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "nxp://authsuccess/?callbackfunc=onAuth&ci=AB+c/d==");
        // The value is JSON-quoted by Gson into a javascript: URL that is loaded in the first page
        // and calls the named callback.
        assertEquals("javascript:onAuth(" + new Gson().toJson("AB+c/d==") + ");", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void googleSignInAnswersThroughTheActivityResult() throws Exception {
        NPAForCocos2dx.login("google", NPAccount.LOGIN_TYPE_GOOGLE);
        // Login starts the sign-in screen for a result with RC_SIGN_IN.
        assertEquals(NPGoogleSignIn.RC_SIGN_IN, startedForResult().requestCode);
        NPAForCocos2dx.onActivityResult(activity, NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(NPGoogleSignIn.CODE_GOOGLEGAME_LOGIN_USER_CANCEL, json("google").get("errorCode").getAsInt());

        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g-1", "Player One", "p1@example.com", null);
        NPAForCocos2dx.login("google", NPAccount.LOGIN_TYPE_GOOGLE);
        assertEquals(NPGoogleSignIn.RC_SIGN_IN, startedForResult().requestCode);
        // With signedInAccount set, an OK result logs in and creates a server account under the
        // account id.
        NPAForCocos2dx.onActivityResult(activity, NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
        assertEquals(0, json("google").get("errorCode").getAsInt());
        assertEquals(NPAccount.LOGIN_TYPE_GOOGLE, sessionType());
        assertNotNull(server.account("g-1"));
    }

    @Test
    public void playGamesSignInIsResolvedThroughItsScreen() throws Exception {
        NPAForCocos2dx.login("games", NPAccount.LOGIN_TYPE_GCID);
        // Signed out, the connection fails with a resolution: the sign-in screen.
        assertEquals(NPGoogleGame.RC_SIGN_IN, startedForResult().requestCode);
        NPAForCocos2dx.onActivityResult(activity, NPGoogleGame.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(NPAuthPlugin.CODE_USER_CANCEL, json("games").get("errorCode").getAsInt());

        GoogleSignIn.signedInAccount = new GoogleSignInAccount("player-1", "Player One", "p1@example.com", null);
        // With signedInAccount set, the login completes with no screen started for a result.
        NPAForCocos2dx.login("games", NPAccount.LOGIN_TYPE_GCID);
        assertEquals(0, json("games").get("errorCode").getAsInt());
        assertEquals(NPAccount.LOGIN_TYPE_GCID, sessionType());
        assertNotNull(server.account("player-1"));
    }
}
