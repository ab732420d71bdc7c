/*
 * Opens the account SDK's screens through the NPAForCocos2dx bridge and drives them as a user
 * would, by clicking, ticking boxes and typing codes, then checks the texts each dialog shows, the
 * requests the ToyServer received (lastRequest) and the single answer the game gets under its tag.
 * Screens finds dialogs by tag or class, and texts reads every text in a window in layout order,
 * each followed by a newline, so expected strings follow the screen from top to bottom. Several
 * tests play two devices in turn: logging out and giving NPCommonPrefCtl a new UUID makes the next
 * guest login a second account, which then links, takes a code or restores a backup and ends up on
 * the first account's npsn. Hooks on LoginManager, GoogleSignIn and the server's policy list
 * supply sign-in results and data, and an empty pending() confirms that no further answer was
 * sent.
 */
package kr.co.callalin.toy.android.ui;

import static kr.co.callalin.toy.android.ui.Screens.click;
import static kr.co.callalin.toy.android.ui.Screens.json;
import static kr.co.callalin.toy.android.ui.Screens.pending;
import static kr.co.callalin.toy.android.ui.Screens.texts;
import static kr.co.callalin.toy.android.ui.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.callalin.toy.android.ui.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.npaccount.R;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kr.co.callalin.npaccount.NPAForCocos2dx;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountConfirmCodeDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.android.ui.etc.NPDatePickerDialog;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundConfirmDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundItemConfirmDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreConfirmDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataTransferMessageDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuChangeDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuGenerateCodeDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuLinkDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuMessageDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuSelectPlatformDialog;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.server.ToyServer;
import kr.co.callalin.toy.session.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account SDK's account screens as the game opens them, to the result the game gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class AccountScreensTest {
    /**
     * The harness for this test: s.server, s.activity, s.screen to find a dialog fragment and
     * s.showing to ask whether one is still shown.
     */
    private Screens s;

    /**
     * A new harness for every test, closed again in stop.
     */
    @Before
    public void start() throws Exception {
        s = Screens.start();
    }

    @After
    public void stop() throws Exception {
        s.close();
    }

    @Test
    public void termsAreAgreedOrDeclined() {
        // The term rows are filled only once the terms are fetched, so the test awaits two rows
        // before it reads the window.
        NPAForCocos2dx.showTermsOfAgree("terms");
        Dialog terms = s.screen(NPAgreeTermsDialog.TAG).getDialog();
        ViewGroup rows = (ViewGroup) view(terms, R.id.npterms_terms);
        Screens.await(() -> rows.getChildCount() == 2);
        // The loading screen showed while the terms were fetched.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NPLoadingDialog && !d.isShowing()));
        // Title and close button, then each of the two terms with its View button, then the start
        // label and button.
        assertEquals("Terms of service\nClose\nTerms of Service\nView\nPrivacy Policy\nView\nAgree to all and start\nStart\n",
                texts(terms.getWindow().getDecorView()));

        // Leaving with the required terms open declines them.
        click(terms, R.id.agree_terms_close_btn);
        // Closing the dialog answers 10006 with the AgreeTerms request tag.
        JsonObject declined = json("terms");
        assertEquals(10006, declined.get("errorCode").getAsInt());
        assertEquals(NXToyRequestType.AgreeTerms.getCode(), declined.get("requestTag").getAsInt());

        // Reopening builds a new dialog, so its rows are looked up again as rows2.
        NPAForCocos2dx.showTermsOfAgree("terms");
        terms = s.screen(NPAgreeTermsDialog.TAG).getDialog();
        ViewGroup rows2 = (ViewGroup) view(terms, R.id.npterms_terms);
        Screens.await(() -> rows2.getChildCount() == 2);
        // The second row's view link opens the reader for that term, the privacy policy.
        rows2.getChildAt(1).findViewById(R.id.npterms_item_view).performClick();
        Dialog read = s.screen(NPTermsViewDialog.TAG).getDialog();
        assertEquals("Privacy Policy\nPlease read the terms below.\nHow the game keeps your data.\nOK\n", texts(read.getWindow().getDecorView()));
        click(read, R.id.npterms_view_close);

        // Start stays shut until every required term is ticked.
        click(terms, R.id.npterms_disagree);
        // With nothing ticked, start only shows a toast and sends the game no answer.
        assertEquals("Please agree to the required terms.", ShadowToast.getTextOfLatestToast());
        assertEquals("", pending());
        // Both required checkboxes are ticked before start is pressed again.
        rows2.getChildAt(0).findViewById(R.id.npterms_agree_checkbox).performClick();
        rows2.getChildAt(1).findViewById(R.id.npterms_agree_checkbox).performClick();
        click(terms, R.id.npterms_disagree);
        JsonObject agreed = json("terms");
        assertEquals(0, agreed.get("errorCode").getAsInt());
        assertTrue(agreed.getAsJsonObject("result").has("agreeAt"));
        // The server received both terms, the second with isAgree 1, and the dialog closes after
        // agreeing.
        assertEquals(2, s.server.lastRequest("AgreeTerms").getAsJsonArray("terms").size());
        assertEquals(1, s.server.lastRequest("AgreeTerms").getAsJsonArray("terms").get(1).getAsJsonObject().get("isAgree").getAsInt());
        assertTrue(!s.showing(NPAgreeTermsDialog.TAG));

        // The toy server keeps what this device agreed to and answers it when the game enters.
        NPAForCocos2dx.enterToy("enter");
        // enterToy then answers the two agreed terms, the second with termID 2.
        JsonArray termsAgree = json("enter").getAsJsonObject("result").getAsJsonArray("termsAgree");
        assertEquals(2, termsAgree.size());
        assertEquals(2, termsAgree.get(1).getAsJsonObject().get("termID").getAsInt());

        // When the terms can't be fetched, the game hears so and the screen closes.
        System.setProperty(NXToyRequestType.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        NPAForCocos2dx.showTermsOfAgree("terms");
        assertEquals(10004, json("terms").get("errorCode").getAsInt());
        assertFalse(s.showing(NPAgreeTermsDialog.TAG));
    }

    /**
     * Signs in as a guest and fails the test unless the answer's errorCode is 0.
     */
    private void guestLogin() {
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GUEST);
        assertEquals(0, json("login").get("errorCode").getAsInt());
    }

    /**
     * The current session from the NXToySessionManager singleton for this activity.
     */
    private NXToySession session() {
        return NXToySessionManager.getInstance(s.activity).getSession();
    }

    @Test
    public void accountMenuLinksTheGuestToAnotherAccount() {
        // Signed out, the menu answers the user-info error, once.
        NPAForCocos2dx.showAccountMenu("menu");
        // Without a session the menu answers INVALID_TOKEN with the ShowAccountMenu tag, and
        // pending() shows it was the only answer.
        JsonObject signedOut = json("menu");
        assertEquals(ToyServer.INVALID_TOKEN, signedOut.get("errorCode").getAsInt());
        assertEquals(NXToyRequestType.ShowAccountMenu.getCode(), signedOut.get("requestTag").getAsInt());
        assertEquals("", pending());

        guestLogin();
        long guest = session().getNpsn();
        // With this login type list the link screen offers a single icon, the one tapped below for
        // Facebook sign-in.
        NPAForCocos2dx.setOptions("{\"defaultLoginTypeList\":[101,9999]}");
        NPAForCocos2dx.showAccountMenu("menu");
        NPAccountMenuDialog menu = Screens.dialog(NPAccountMenuDialog.class);
        // The menu's texts are read only after the account_menu_etc section has become visible.
        Screens.await(view(menu, R.id.account_menu_etc)::isShown);
        assertEquals("Link account\nClose\nYou are signed in with Guest.\nGuest data can be lost. Link an account to keep it.\nLink account\n",
                texts(menu.getWindow().getDecorView()));
        tap(view(menu, R.id.account_menu_etc_link_account_btn));
        NPAccountMenuChangeDialog change = Screens.dialog(NPAccountMenuChangeDialog.class);
        assertEquals("Back\nLink account\nClose\nChoose an account to link your guest data to.\n", texts(change.getWindow().getDecorView()));
        // The sign-in icons are the children of the first child of the account_menu_login_icon
        // container.
        ViewGroup icons = (ViewGroup) ((ViewGroup) view(change, R.id.account_menu_login_icon)).getChildAt(0);
        assertEquals(1, icons.getChildCount());

        // Facebook signs in (its stand-in answers through the activity result) and is linked to the
        // guest's account.
        LoginManager.testLoginResult = new LoginResult(new AccessToken("fb-token", "app", "fb-user"), null, null);
        // The finally block clears LoginManager.testLoginResult, so no other test gets this
        // sign-in result.
        try {
            tap(icons.getChildAt(0));
            // Tapping starts the Facebook sign-in; its result arrives only when the RC_LOGIN
            // activity result is passed through NPAForCocos2dx.onActivityResult, as the game's
            // activity does.
            NPAForCocos2dx.onActivityResult(s.activity, NPFacebook.RC_LOGIN, Activity.RESULT_OK, new Intent());
            JsonObject linked = json("menu");
            assertEquals(0, linked.get("errorCode").getAsInt());
            // Linking keeps the guest's account: isNewUser is 0, the npsn is unchanged and the
            // server maps "fb-user" to that npsn.
            assertEquals(0, linked.getAsJsonObject("result").get("isNewUser").getAsInt());
            assertEquals(NPAccount.LOGIN_TYPE_FACEBOOK, NPAForCocos2dx.getLoginType());
            assertEquals(guest, session().getNpsn());
            assertEquals(guest, s.server.account("fb-user").npsn);
            assertFalse(change.isShowing());

            // Another device's guest links the same Facebook account: 1202, resolved by signing in
            // to the account it belongs to.
            NPAForCocos2dx.logout("logout");
            // The logout answer is read off and left unchecked.
            json("logout");
            // A new UUID makes the following guest login a second guest account.
            NPCommonPrefCtl.getInstance().setUUID("second-device");
            guestLogin();
            NPAForCocos2dx.showAccountMenu("menu2");
            tap(view(Screens.dialog(NPAccountMenuDialog.class), R.id.account_menu_etc_link_account_btn));
            change = Screens.dialog(NPAccountMenuChangeDialog.class);
            // The same icon path is looked up again on the new link screen.
            tap(((ViewGroup) ((ViewGroup) view(change, R.id.account_menu_login_icon)).getChildAt(0)).getChildAt(0));
            NPAForCocos2dx.onActivityResult(s.activity, NPFacebook.RC_LOGIN, Activity.RESULT_OK, new Intent());
            // The answer is 0 after a ResolveAlreadyLoginedUser request, and the device now holds
            // the first guest's npsn.
            assertEquals(0, json("menu2").get("errorCode").getAsInt());
            assertNotNull(s.server.lastRequest("ResolveAlreadyLoginedUser"));
            assertEquals(guest, session().getNpsn());
            assertEquals("", pending());
        } finally {
            LoginManager.testLoginResult = null;
        }
    }

    @Test
    public void accountMenuAddsADeviceByCode() throws Exception {
        // Device 1, signed in with Play Games: "add device", send to iOS, get a code.
        guestLogin();
        // The first account's npsn, which device 2 must end up on.
        long first = session().getNpsn();
        // Only the session's type is switched to LOGIN_TYPE_GCID; no Play Games sign-in takes
        // place.
        session().setType(NPAccount.LOGIN_TYPE_GCID);
        NPAForCocos2dx.showAccountMenu("menu");
        NPAccountMenuDialog menu = Screens.dialog(NPAccountMenuDialog.class);
        tap(view(menu, R.id.account_menu_link_other_device_btn));
        tap(view(Screens.dialog(NPAccountMenuLinkDialog.class), R.id.account_menu_select_link_other_device_code_btn));
        NPAccountMenuSelectPlatformDialog platform = Screens.dialog(NPAccountMenuSelectPlatformDialog.class);
        assertEquals("Back\nAdd device\nClose\nWhich device do you want to add?\nAndroid\niOS\n", texts(platform.getWindow().getDecorView()));
        tap(view(platform, R.id.account_menu_select_ios_link_other_device_btn));
        NPAccountMenuGenerateCodeDialog generated = Screens.dialog(NPAccountMenuGenerateCodeDialog.class);
        String shown = ((TextView) view(generated, R.id.account_menu_receive_code_link_other_device)).getText().toString();
        // Four groups of four capital letters or digits, separated by spaces; the shown code is
        // the failure message.
        assertTrue(shown, shown.matches("[A-Z0-9]{4} [A-Z0-9]{4} [A-Z0-9]{4} [A-Z0-9]{4}"));
        // Back returns to the platform choice, looked up again on the next line.
        generated.onBackPressed();
        // Android needs no code: the message's confirm ends the menu, and the game hears so.
        tap(view(Screens.dialog(NPAccountMenuSelectPlatformDialog.class), R.id.account_menu_select_android_link_other_device_btn));
        tap(view(Screens.dialog(NPAccountMenuMessageDialog.class), R.id.account_menu_message_btn));
        // Confirming the Android message answers 99999 under "menu".
        assertEquals(99999, json("menu").get("errorCode").getAsInt());

        // Device 2, another account on Play Games, takes the code: a wrong code is refused, the
        // right one moves it to device 1's account.
        session().setType(NPAccount.LOGIN_TYPE_GUEST);
        NPAForCocos2dx.logout("logout");
        json("logout");
        // The next GCID login signs in as "gc-2", a different account, so the npsn differs from
        // first.
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("gc-2", "Player Two", null, null);
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GCID);
        assertEquals(0, json("login").get("errorCode").getAsInt());
        assertNotEquals(first, session().getNpsn());
        NPAForCocos2dx.showAccountMenu("menu2");
        tap(view(Screens.dialog(NPAccountMenuDialog.class), R.id.account_menu_link_other_device_btn));
        // Choosing to receive a code opens the confirm dialog with four code boxes.
        tap(view(Screens.dialog(NPAccountMenuLinkDialog.class), R.id.account_menu_select_receive_code_link_other_device_btn));
        NPAccountConfirmCodeDialog confirm = Screens.dialog(NPAccountConfirmCodeDialog.class);
        enterCode(confirm, "ZZZZZZZZZZZZZZZZ", R.id.account_menu_link_other_device_code_a, R.id.account_menu_link_other_device_code_b,
                R.id.account_menu_link_other_device_code_c, R.id.account_menu_link_other_device_code_d);
        // A code the server does not know gives an alert with the server's message; its positive
        // button dismisses it.
        tap(view(confirm, R.id.account_menu_link_other_device_code_btn));
        assertEquals("invalid migration code", shadowOf(Screens.await(ShadowAlertDialog::getLatestAlertDialog)).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The shown code without spaces, 16 characters, fills the four boxes in order.
        enterCode(confirm, shown.replace(" ", ""), R.id.account_menu_link_other_device_code_a, R.id.account_menu_link_other_device_code_b,
                R.id.account_menu_link_other_device_code_c, R.id.account_menu_link_other_device_code_d);
        tap(view(confirm, R.id.account_menu_link_other_device_code_btn));
        // The positive button confirms the move; the game then gets 0 and the session holds
        // first's npsn.
        Screens.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, json("menu2").get("errorCode").getAsInt());
        assertEquals(first, session().getNpsn());
        // The server saw the move requested for the "gc-2" id.
        assertEquals("gc-2", s.server.lastRequest("MigrationForGcid").get("gcId").getAsString());
        assertEquals("", pending());

        // The move lasts: after a restart the device is still on that account, and so is its next
        // Play Games sign-in.
        Screens.forgetSdk();
        // getInstance rebuilds the bridge after forgetSdk, and the session read afterwards still
        // holds first's npsn.
        NPAForCocos2dx.getInstance(s.activity);
        assertEquals(first, session().getNpsn());
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("gc-2", "Player Two", null, null);
        // The same "gc-2" sign-in now lands on the first account.
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GCID);
        assertEquals(0, json("login").get("errorCode").getAsInt());
        assertEquals(first, session().getNpsn());
    }

    /**
     * Splits code over the boxes, four characters each: box i gets characters 4i to 4i+3, so code
     * needs at least 4 × boxes characters or substring throws.
     */
    static void enterCode(Dialog dialog, String code, int... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            EditText box = (EditText) view(dialog, boxes[i]);
            // Each box gets focus before its text is set, as when a user types into it.
            box.requestFocus();
            box.setText(code.substring(i * 4, i * 4 + 4));
        }
    }

    @Test
    public void dataIsBackedUpAndRestoredByCode() {
        guestLogin();
        long backedUp = session().getNpsn();
        // The backup dialog shows the account's code in its mgToken text.
        NPAForCocos2dx.showDataBackup("backup");
        Dialog backup = s.screen(NPDataBackupDialog.TAG).getDialog();
        String code = ((TextView) view(backup, R.id.mgToken)).getText().toString();
        assertEquals("Back up data\nClose\nKeep this code to restore your data on another device.\n" + code + "\n",
                texts(backup.getWindow().getDecorView()));
        // Closing answers resultCode 90104 with mgToken equal to the shown code without spaces.
        click(backup, R.id.closeBtn);
        JsonObject closed = json("backup");
        assertEquals(90104, closed.get("resultCode").getAsInt());
        assertEquals(code.replace(" ", ""), closed.getAsJsonObject("data").get("mgToken").getAsString());

        // Another device's guest restores: a short code and an unknown code are refused, the
        // backed-up code brings the account over.
        NPAForCocos2dx.logout("logout");
        json("logout");
        // A new UUID makes the next guest login a second device's account.
        NPCommonPrefCtl.getInstance().setUUID("second-device");
        guestLogin();
        NPAForCocos2dx.showDataRestore("restore");
        Dialog restore = s.screen(NPDataRestoreDialog.TAG).getDialog();
        int[] boxes = {R.id.dataRestoreInputCodeA, R.id.dataRestoreInputCodeB, R.id.dataRestoreInputCodeC, R.id.dataRestoreInputCodeD};
        // A 12-character code and an unknown 16-character code are both refused.
        for (String wrong : new String[] {"ABCDABCDABCD", "ZZZZZZZZZZZZZZZZ"}) {
            // Four spaces are appended so a 12-character code still has 16 characters to split:
            // "ABCDABCDABCD" fills the last box with spaces, while for a 16-character code the
            // spaces go unused.
            enterCode(restore, wrong + "    ", boxes);
            click(restore, R.id.dataRestoreCodeLoginBtn);
            Dialog message = s.screen(NPDataTransferMessageDialog.TAG).getDialog();
            // The short code gets "The code is not valid.", the unknown full-length one the
            // server's "invalid migration code".
            assertEquals(wrong.length() < 16 ? "The code is not valid." : "invalid migration code",
                    ((TextView) view(message, R.id.errorText)).getText().toString());
            click(message, R.id.singleBtn);
            // A refused code closes its message without answering the game.
            assertEquals("", pending());
        }
        enterCode(restore, code.replace(" ", ""), boxes);
        click(restore, R.id.dataRestoreCodeLoginBtn);
        Dialog confirm = s.screen(NPDataRestoreConfirmDialog.TAG).getDialog();
        assertEquals("Restore data\nClose\nRestore data\nCancel\nRestore\n", texts(confirm.getWindow().getDecorView()));
        // The second button restores; a done message follows.
        click(confirm, R.id.doubleBtn_second);
        Dialog done = s.screen(NPDataTransferMessageDialog.TAG).getDialog();
        assertEquals("Restore data\nClose\nYour data has been restored.\nOK\n", texts(done.getWindow().getDecorView()));
        click(done, R.id.singleBtn);
        // After OK the game gets success with the backed-up npsn, the device is a guest on that
        // account and the restore dialog has closed.
        JsonObject restored = json("restore");
        assertTrue(restored.get("success").getAsBoolean());
        assertEquals(backedUp, restored.getAsJsonObject("data").get("npsn").getAsLong());
        assertEquals(backedUp, session().getNpsn());
        assertEquals(NPAccount.LOGIN_TYPE_GUEST, NPAForCocos2dx.getLoginType());
        assertFalse(s.showing(NPDataRestoreDialog.TAG));
    }

    /** Opens the JP purchase age check for an item and confirms a birth month that many years ago. */
    private void ageCheck(int yearsOld) {
        // Opens the age check for the item "Gems" priced "480 yen", answered under "fund".
        NPAForCocos2dx.showSettlementFund("fund", "Gems", "480 yen");
        Dialog check = s.screen(NPSettlementFundDialog.TAG).getDialog();
        // Tapping the birth date field opens the year and month picker.
        click(check, R.id.etBirthDay);
        NPDatePickerDialog picker = Screens.dialog(NPDatePickerDialog.class);
        // Year is this year minus yearsOld; Calendar.MONTH counts from 0, so +1 gives the 1 to 12
        // month the picker and label use, e.g. MONTH 2 becomes 3, making the user exactly
        // yearsOld.
        Calendar now = Calendar.getInstance();
        ((NumberPicker) view(picker, R.id.number_pciker_year)).setValue(now.get(Calendar.YEAR) - yearsOld);
        ((NumberPicker) view(picker, R.id.number_pciker_month)).setValue(now.get(Calendar.MONTH) + 1);
        click(picker, R.id.number_picker_ok_btn);
        // The label shows year, "年 ", month and "月".
        assertEquals((now.get(Calendar.YEAR) - yearsOld) + "年 " + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) view(check, R.id.etBirthDay)).getText().toString());
        // Confirming shows an alert whose positive button completes the check.
        click(check, R.id.btnConfirm);
        Screens.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void purchaseAgeCheckAsksMinorsForConsent() {
        // Under 16: the guardian's consent is asked, and declining ends the check.
        ageCheck(15);
        // At 15 the consent dialog opens; declining answers 10103.
        Dialog consent = s.screen(NPSettlementFundConfirmDialog.class).getDialog();
        click(consent, R.id.btnNo);
        assertEquals(10103, json("fund").get("errorCode").getAsInt());

        // 16 to 19: consent given, the purchase is confirmed.
        ageCheck(17);
        // At 17 consenting leads to the item confirmation, which shows the item name and price.
        click(s.screen(NPSettlementFundConfirmDialog.class).getDialog(), R.id.btnYes);
        Dialog item = s.screen(NPSettlementFundItemConfirmDialog.class).getDialog();
        assertTrue(texts(item.getWindow().getDecorView()).contains("購入確認\n"));
        assertTrue(texts(item.getWindow().getDecorView()).contains("商品: [Gems]\n価格: [480 yen]\n"));
        // Confirming and accepting the alert answers errorCode 0 with the GetPolicy request tag.
        click(item, R.id.btnConfirm);
        Screens.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject bought = json("fund");
        assertEquals(0, bought.get("errorCode").getAsInt());
        assertEquals(NXToyRequestType.GetPolicy.getCode(), bought.get("requestTag").getAsInt());

        // 20 and over: straight to the purchase confirmation; closing it cancels.
        ageCheck(25);
        // At 25 the item confirmation opens directly and no consent dialog is among the activity's
        // fragments.
        Dialog adult = s.screen(NPSettlementFundItemConfirmDialog.class).getDialog();
        assertFalse(s.activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NPSettlementFundConfirmDialog));
        // The purchase policy's terms are linked to their pages.
        assertTrue(texts(adult.getWindow().getDecorView()).contains("Payment terms\nSeller information\n"));
        // The second term label opens a full-screen web dialog on the server's /page/term/12.
        click(adult, R.id.tvSecondTerm);
        NPWebDialogFullScreen term = s.screen(NPWebDialogFullScreen.TAG);
        assertEquals(s.server.url() + "/page/term/12", shadowOf((WebView) view(term.getDialog(), R.id.npcommon_webview)).getLastLoadedUrl());
        term.dismiss();
        // Closing the item confirmation answers 10102, and pending() shows no other answer.
        click(adult, R.id.closeBtn);
        assertEquals(10102, json("fund").get("errorCode").getAsInt());
        assertEquals("", pending());

        // A purchase policy with one term: the second label opens nothing.
        s.server.addPolicy(2502, 0, Collections.singletonList(Map.<String, Object>of("termID", 11, "title", "Payment terms")));
        // After the server's policy 2502 is given a single term, the second term label opens no
        // web dialog.
        ageCheck(25);
        click(s.screen(NPSettlementFundItemConfirmDialog.class).getDialog(), R.id.tvSecondTerm);
        assertFalse(s.showing(NPWebDialogFullScreen.TAG));
    }

    @Test
    public void shareSendsTheTextToTheChosenApp() {
        // Shares the title, image path and text; the share dialog lists LINE among its choices.
        NPAForCocos2dx.share("Choices", "/sdcard/shot.png", "My score");
        Dialog share = s.screen(NPShareDialog.TAG).getDialog();
        assertTrue(texts(share.getWindow().getDecorView()).contains("Share\n"));
        assertTrue(texts(share.getWindow().getDecorView()).contains("LINE\n"));
        // LINE is not installed: its store page opens.
        click(share, R.id.npshare_line_btn);
        // With LINE not installed its store page is opened and the share dialog closes.
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(s.activity).getNextStartedActivity().getDataString());
        assertFalse(s.showing(NPShareDialog.TAG));

        // Registering an activity for ACTION_SEND with text/plain in the LINE package makes the
        // package manager resolve LINE as installed.
        Intent line = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("jp.naver.line.android");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "jp.naver.line.android";
        installed.activityInfo.name = "Share";
        shadowOf(s.activity.getPackageManager()).addResolveInfoForIntent(line, installed);
        NPAForCocos2dx.share("Choices", "/sdcard/shot.png", "My score");
        click(s.screen(NPShareDialog.TAG).getDialog(), R.id.npshare_line_btn);
        // The send goes to LINE with EXTRA_TEXT "[title]", then the text, then the image path, one
        // per line.
        Intent sent = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("[Choices]\nMy score\n/sdcard/shot.png", sent.getStringExtra(Intent.EXTRA_TEXT));

        // No messaging or mail app: SMS and email open nothing.
        shadowOf(s.activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity nothing resolves fails instead of being
        // recorded, so the SMS and email buttons start no activity here.
        NPAForCocos2dx.share("Choices", "/sdcard/shot.png", "My score");
        share = s.screen(NPShareDialog.TAG).getDialog();
        click(share, R.id.npshare_sms_btn);
        click(share, R.id.npshare_email_btn);
        assertNull(shadowOf(s.activity).getNextStartedActivity());
    }
}
