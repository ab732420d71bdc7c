/*
 * Drives the static NPAForCocos2dx bridge calls the way the native game makes them, each with a
 * tag, and checks the JSON answer read back under that tag with Screens.json together with what
 * the SDK kept in its preferences and session. Every test starts from Screens.start, which
 * supplies the activity and a ToyServer whose fields (country, nxkATL, registered accounts) shape
 * the server's answers, and closes it afterwards. Within a test the calls must run in order,
 * because login type, session token, npsn and common preferences carry over from one bridge call
 * to the next. guestLogin is the usual first step for calls that need a signed-in user.
 */
package kr.co.callalin.npaccount;

import static kr.co.callalin.toy.android.ui.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.callalin.android.ui.NPGetNexonSNDialog;
import com.callalin.npaccount.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.Screens;
import kr.co.callalin.toy.server.ToyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account SDK's bridge jobs as the native game calls them, answered through onNPAResult. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class NPAForCocos2dxTest {
    /**
     * The harness from Screens.start; server and activity are copied out of it so each test can
     * reach them without going through game.
     */
    private Screens game;
    private ToyServer server;
    private Activity activity;

    /**
     * A new harness for every test, closed again in stopServer, so one test's sign-ins and stored
     * options do not carry into the next.
     */
    @Before
    public void startGame() throws Exception {
        game = Screens.start();
        server = game.server;
        activity = game.activity;
    }

    @After
    public void stopServer() throws Exception {
        game.close();
    }

    /**
     * Signs in as a guest and fails the test unless the answer's errorCode is 0; later steps read
     * the npsn and token of the session this creates.
     */
    private void guestLogin() throws InterruptedException {
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GUEST);
        assertEquals(0, json("login").get("errorCode").getAsInt());
    }

    @Test
    public void bridgeSetupStartsTheSdkWithItsServiceID() {
        // After setup the bridge's instance is the NPAccount singleton itself, with the service ID
        // "NPA_0".
        NPAccount account = NPAForCocos2dx.npaInstance();
        assertSame(account, NPAccount.getInstance());
        assertEquals("NPA_0", account.serviceID);
        assertNotNull(NPCommonPrefCtl.getInstance());

        // setServiceID updates the same instance instead of building a new one, and the new ID
        // also reaches the session kept by NXToySessionManager.
        NPAForCocos2dx.setServiceID("svc-7");
        assertSame(account, NPAForCocos2dx.npaInstance());
        assertEquals("svc-7", account.serviceID);
        assertEquals("svc-7", NXToySessionManager.getInstance(activity).getSession().getServiceId());
    }

    @Test
    public void optionsRoundTripThroughTheCommonPreferences() {
        // The login type list [4,7,9999] reads back as [4,9999], so 7 is dropped; a flag not
        // given, such as googleSignInInsteadOfGcidLogin, reads back as 0.
        NPAForCocos2dx.setOptions("{\"skipPushAgree\":1,\"defaultLoginTypeList\":[4,7,9999]}");
        JsonObject options = JsonParser.parseString(NPAForCocos2dx.getOptions()).getAsJsonObject();
        assertEquals(1, options.get("skipPushAgree").getAsInt());
        assertEquals("[4,9999]", options.get("defaultLoginTypeList").toString());
        assertEquals(0, options.get("googleSignInInsteadOfGcidLogin").getAsInt());
        // The option is written to the "NPACommon" shared preferences, not only held in memory.
        assertEquals(1, activity.getSharedPreferences("NPACommon", Context.MODE_PRIVATE).getInt("skipPushAgree", 0));

        // Unset flags keep what is stored, a malformed text changes nothing, [0] clears the list.
        NPAForCocos2dx.setOptions("{\"useNgsm\":1}");
        NPAForCocos2dx.setOptions("{not json");
        NPAForCocos2dx.setOptions("{\"defaultLoginTypeList\":[0]}");
        // After the three calls: skipPushAgree is still 1 from the first call, useNgsm is 1 from
        // the second, the malformed third text changed nothing and [0] left an empty list.
        options = JsonParser.parseString(NPAForCocos2dx.getOptions()).getAsJsonObject();
        assertEquals(1, options.get("skipPushAgree").getAsInt());
        assertEquals(1, options.get("useNgsm").getAsInt());
        assertEquals("[]", options.get("defaultLoginTypeList").toString());
    }

    @Test
    public void countryAndLocaleGoByTheGamesCodeNumbers() throws Exception {
        // The game's number 392 is kept as given and maps to the letter code "JP".
        NPAForCocos2dx.setCountry(392);
        assertEquals(392, NPAForCocos2dx.getCountry());
        assertEquals("JP", NPAForCocos2dx.getCountryLetterCode());
        // A number the SDK does not know gives the device's country back (Robolectric's en_US).
        NPAForCocos2dx.setCountry(12345);
        // 12345 is not kept: getCountry reports the device's 840 instead.
        assertEquals(840, NPAForCocos2dx.getCountry());
        NPAForCocos2dx.setLocale(3);
        assertEquals(3, NPAForCocos2dx.getLocale());

        // The country the server will answer is set on the ToyServer before asking.
        server.country = "KR";
        NPAForCocos2dx.getCountryFromServer("country");
        assertEquals("KR", json("country").getAsJsonObject("result").get("country").getAsString());
        // getCountryFromServer only answers "KR" to the game; the stored number stays 840.
        assertEquals(840, NPAForCocos2dx.getCountry());
        NPAForCocos2dx.loadLocatedCountry("located");
        assertEquals(0, json("located").get("errorCode").getAsInt());
        // loadLocatedCountry stores the located country, so the number moves from 840 to 410.
        assertEquals(410, NPAForCocos2dx.getCountry());
    }

    @Test
    public void sessionFromEnterToLogout() throws Exception {
        // enterToy answers the server's base plate and caches it under the locale "en_US" in the
        // common preferences.
        NPAForCocos2dx.enterToy("enter");
        JsonObject enter = json("enter");
        assertEquals(0, enter.get("errorCode").getAsInt());
        assertEquals("Settings", enter.getAsJsonObject("result").getAsJsonArray("basePlate").get(0).getAsJsonObject().get("title").getAsString());
        // The stand-in's answer has no consignment flag: it stays unassigned (-1), not 0.
        assertEquals(-1, enter.getAsJsonObject("result").get("isPrivacyConsigned").getAsInt());
        assertTrue(NPCommonPrefCtl.getInstance().getBasePlate("en_US").contains("Settings"));

        // No login yet, so the login type is -1.
        assertEquals(-1, NPAForCocos2dx.getLoginType());
        guestLogin();
        assertEquals(NPAccount.LOGIN_TYPE_GUEST, NPAForCocos2dx.getLoginType());
        long npsn = NXToySessionManager.getInstance(activity).getSession().getNpsn();
        NPAForCocos2dx.userinfo("user");
        assertEquals(npsn, json("user").getAsJsonObject("result").get("npsn").getAsLong());
        // nxkATL is set on the server; getServiceInfo answers it and also saves it in the common
        // preferences.
        server.nxkATL = 2;
        NPAForCocos2dx.getServiceInfo("svc");
        assertEquals(2, json("svc").getAsJsonObject("result").get("nxkATL").getAsInt());
        assertEquals(2, NPCommonPrefCtl.getInstance().getNxkATL());

        // Logout drops the login type back to -1, and the next userinfo fails with INVALID_TOKEN,
        // a code isAuthCrashError accepts while it rejects WRONG_PASSWORD.
        NPAForCocos2dx.logout("logout");
        assertEquals(0, json("logout").get("errorCode").getAsInt());
        assertEquals(-1, NPAForCocos2dx.getLoginType());
        NPAForCocos2dx.userinfo("user");
        int error = json("user").get("errorCode").getAsInt();
        assertEquals(ToyServer.INVALID_TOKEN, error);
        assertTrue(NPAForCocos2dx.isAuthCrashError(error));
        assertFalse(NPAForCocos2dx.isAuthCrashError(ToyServer.WRONG_PASSWORD));
    }

    @Test
    public void nexonSNComesFromTheNxIdSignInScreen() throws Exception {
        // Registers an id and password on the server; the account's serial number is what the
        // answer must carry.
        ToyServer.Account account = server.addAccount("nx-id", "pw-1");
        NPAForCocos2dx.getNexonSN("sn");
        // The sign-in dialog is shown through the main looper, so it is idled before the fragment
        // is looked up by its TAG.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog signIn = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NPGetNexonSNDialog.TAG)).getDialog();
        ((EditText) signIn.findViewById(R.id.nplogin_id)).setText("nx-id");
        ((EditText) signIn.findViewById(R.id.nplogin_pw)).setText("pw-1");
        // Pressing the login button with the typed id and password sends the answer under "sn",
        // with success true and the account's serial number as a string.
        signIn.findViewById(R.id.nplogin_login_btn).performClick();
        JsonObject sn = json("sn");
        assertTrue(sn.get("success").getAsBoolean());
        assertEquals(String.valueOf(account.nexonSN), sn.get("nexonSN").getAsString());
    }

    @Test
    public void aLeftAccountIsRecoveredAndAnAccountResolvedHere() throws Exception {
        guestLogin();
        long npsn = NXToySessionManager.getInstance(activity).getSession().getNpsn();
        // unregisterSVC withdraws the signed-in account and signs the device out.
        NPAForCocos2dx.unregisterSVC("leave");
        assertEquals(0, json("leave").get("errorCode").getAsInt());
        assertEquals(-1, NPAForCocos2dx.getLoginType());

        // The same device's guest login now answers WITHDRAWN and leaves the device signed out.
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GUEST);
        assertEquals(ToyServer.WITHDRAWN, json("login").get("errorCode").getAsInt());
        assertEquals(-1, NPAForCocos2dx.getLoginType());
        // recoverUser brings back the same npsn as a guest, and the server no longer counts the
        // account under this device's UUID as withdrawn.
        NPAForCocos2dx.recoverUser("recover");
        assertEquals(0, json("recover").get("errorCode").getAsInt());
        assertEquals(npsn, NXToySessionManager.getInstance(activity).getSession().getNpsn());
        assertEquals(NPAccount.LOGIN_TYPE_GUEST, NPAForCocos2dx.getLoginType());
        assertFalse(server.isWithdrawn(server.account(NPCommonPrefCtl.getInstance().getUUID())));

        // Resolving signs this device in anew and ends the account's other sessions.
        String oldToken = NXToySessionManager.getInstance(activity).getSession().getNptoken();
        // The answer carries success and resultCode 0, and the session's token differs from the
        // one saved before the call.
        NPAForCocos2dx.resolveAlreadyLoginedUser("resolve");
        JsonObject resolved = json("resolve");
        assertTrue(resolved.get("success").getAsBoolean());
        assertEquals(0, resolved.get("resultCode").getAsInt());
        assertFalse(oldToken.equals(NXToySessionManager.getInstance(activity).getSession().getNptoken()));
    }

    @Test
    public void advertisingIdIsAnsweredAndKept() throws Exception {
        // With no AdvertisingIdClient.testInfo set, the call answers the error code 90618.
        NPAForCocos2dx.getAdvertisingId("noPlay");
        assertEquals(90618, json("noPlay").get("errorCode").getAsInt());

        // testInfo supplies the id; the answer gives it as authId and NPCommonPrefCtl keeps it.
        AdvertisingIdClient.testInfo = new AdvertisingIdClient.Info("ad-1", false);
        NPAForCocos2dx.getAdvertisingId("ad");
        JsonObject ad = json("ad");
        assertTrue(ad.get("success").getAsBoolean());
        assertEquals("ad-1", ad.get("authId").getAsString());
        assertEquals("ad-1", NPCommonPrefCtl.getInstance().getAdvertisingId());
    }

    @Test
    public void pushAgreementAndTokenReachTheToyServer() throws Exception {
        // The token reaches the server asynchronously, so the loop idles the main looper and waits
        // 10 ms at a time, up to 500 rounds (about 5 s), until the server holds a token for
        // "project-1".
        NPAForCocos2dx.pushInit("project-1");
        for (int i = 0; i < 500 && server.pushToken("project-1") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(FirebaseMessaging.token, server.pushToken("project-1"));

        guestLogin();
        ToyServer.Account account = server.account(NPCommonPrefCtl.getInstance().getUUID());
        // Agreeing sends 1 to the server for this account and stores 1 locally; turning it off
        // then stores 0 locally.
        NPAForCocos2dx.setPushAgreement("on", 1);
        assertEquals(0, json("on").get("errorCode").getAsInt());
        assertEquals(Integer.valueOf(1), server.pushAgree(account));
        assertEquals(1, NPCommonPrefCtl.getInstance().getPushAgree());
        NPAForCocos2dx.setPushAgreement("off", 0);
        assertEquals(0, json("off").get("errorCode").getAsInt());
        assertEquals(0, NPCommonPrefCtl.getInstance().getPushAgree());
    }
}
