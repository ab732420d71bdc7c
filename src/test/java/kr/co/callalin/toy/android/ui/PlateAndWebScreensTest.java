/*
 * Robolectric tests that drive the SDK's game-facing calls in NPAForCocos2dx and check the
 * dialogs, web views and JSON answers they produce against the harness's local ToyServer. Each
 * test starts from Screens.start() and a guest login, and the harness is closed afterwards.
 * Dialogs are found by tag or class, tapped by their text, and read back as newline-joined text.
 * Answers sent to the game are read by their callback name with json() or Screens.result(). Web
 * screens are checked through Robolectric's WebView shadow: the last loaded URL and headers, with
 * the web and chrome clients' callbacks invoked directly.
 */
package kr.co.callalin.toy.android.ui;

import static kr.co.callalin.toy.android.ui.Screens.click;
import static kr.co.callalin.toy.android.ui.Screens.json;
import static kr.co.callalin.toy.android.ui.Screens.pending;
import static kr.co.callalin.toy.android.ui.Screens.tap;
import static kr.co.callalin.toy.android.ui.Screens.texts;
import static kr.co.callalin.toy.android.ui.Screens.view;
import static kr.co.callalin.toy.android.ui.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.callalin.npaccount.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import kr.co.callalin.npaccount.NPAForCocos2dx;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPushSettingDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.server.ToyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account SDK's plate, banners and web screens as the game opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class PlateAndWebScreensTest {
    /**
     * Harness for the current test, set in start(); its server is the local ToyServer and its
     * activity hosts every dialog.
     */
    private Screens s;

    @Before
    public void start() throws Exception {
        s = Screens.start();
        // Every test begins signed in as a guest, so screens that need a session, such as the help
        // center with its npsn, have one.
        NPAForCocos2dx.login("login", NPAccount.LOGIN_TYPE_GUEST);
        // The login answer is read from the "login" callback; a non-zero errorCode stops the test
        // before it runs.
        assertEquals(0, json("login").get("errorCode").getAsInt());
    }

    @After
    public void stop() throws Exception {
        // Releases what Screens.start() set up for this test.
        s.close();
    }

    /**
     * Reads the URL last loaded into the npcommon_webview of the fragment's dialog, so the
     * fragment must already be showing its dialog.
     */
    private static String page(DialogFragment screen) {
        return shadowOf((WebView) view(screen.getDialog(), R.id.npcommon_webview)).getLastLoadedUrl();
    }

    @Test
    public void plateOpensItsPages() {
        // Group 0 with one question; the question text comes back in the support URL as P3, with
        // its space encoded as "+".
        NPAForCocos2dx.showPlate(0, "plate", "{\"questionInfos\":[\"lost items\"]}");
        Dialog plate = s.screen(NPPlateDialog.TAG).getDialog();
        // texts() gives each text in view order followed by a newline, so this also fixes the
        // order of the plate's buttons.
        assertEquals("Settings\nClose\nTerms\nMy account\nGame info\nHelp center\nNotifications\nEvent\nSupport\n",
                texts(plate.getWindow().getDecorView()));

        // The support site gets the device and the game's questions.
        tap(withText(plate, "Support"));
        NPNCSDialog support = s.screen(NPNCSDialog.TAG);
        // Example: P1 is Build.MODEL, P2 is "Android OS" joined to the release version with the
        // space encoded as "+", and P3 is "lost+items" from the plate's questionInfos.
        assertEquals(s.server.url() + "/page/cc?site=support.callalin.com&P1=" + Build.MODEL + "&P2=Android+OS" + Build.VERSION.RELEASE
                + "&P3=lost+items", page(support));
        assertTrue(texts(support.getDialog().getWindow().getDecorView()).startsWith("Support\n"));
        click(support.getDialog(), R.id.btnClose);

        tap(withText(plate, "Terms"));
        Dialog terms = s.screen(NPTermsListDialog.TAG).getDialog();
        assertEquals("Terms\nClose\nTerms of Service\nPrivacy Policy\nNight-time push notifications\n", texts(terms.getWindow().getDecorView()));
        tap(withText(terms, "Privacy Policy"));
        // This screen is looked up by the literal tag string, not a TAG constant.
        NPWebDialogTitleBar term = s.screen("NPWebDialogTitleBar");
        // Privacy Policy, the second entry, opens /page/term/text/2.
        assertEquals(s.server.url() + "/page/term/text/2", page(term));
        assertTrue(texts(term.getDialog().getWindow().getDecorView()).startsWith("Privacy Policy\n"));
        click(term.getDialog(), R.id.btnClose);
        click(terms, R.id.closeBtn);

        tap(withText(plate, "My account"));
        // My account and Game info are looked up by class rather than by tag.
        Dialog account = s.screen(NPUserInfoDialog.class).getDialog();
        assertEquals("My account\nClose\nPlaying as a guest.\n", texts(account.getWindow().getDecorView()));
        click(account, R.id.closeBtn);

        tap(withText(plate, "Game info"));
        Dialog game = s.screen(NPGameInfoDialog.class).getDialog();
        String shown = texts(game.getWindow().getDecorView());
        // Only parts of the game info are checked, so other rows may appear around them.
        assertTrue(shown, shown.contains("Choices\n") && shown.contains("Callalin\n") && shown.contains("12+\n"));
        click(game, R.id.closeBtn);

        tap(withText(plate, "Help center"));
        NPCSDialog help = s.screen(NPCSDialog.TAG);
        // The help center URL must carry the npsn of the current session, which the guest login in
        // start() created.
        long npsn = NXToySessionManager.getInstance(s.activity).getSession().getNpsn();
        assertTrue(page(help), page(help).startsWith(s.server.url() + "/page/auth?client_id="));
        assertTrue(page(help), page(help).contains("&npsn=" + npsn + "&"));
        // Sub-screens open over the plate, which is still showing after each of them is closed.
        assertTrue(s.showing(NPPlateDialog.TAG));
        // No answer to the game is left unread after all these screens.
        assertEquals("", pending());
    }

    @Test
    public void aGroupNotAmongTheCachedPlatesIsAskedOfTheServer() {
        // Entering the toy fills the cached plates; group 1 isn't among them, so showPlate has to
        // ask the server before the plate can show.
        NPAForCocos2dx.enterToy("enter");
        json("enter");
        NPAForCocos2dx.showPlate(1, "plate", "{}");
        assertTrue(s.screen(NPPlateDialog.TAG).getDialog().isShowing());
    }

    @Test
    public void plateActionsAnswerTheGame() {
        NPAForCocos2dx.showPlate(0, "plate", "{}");
        // The Event button opens no screen: it answers the game and closes the plate.
        tap(withText(s.screen(NPPlateDialog.TAG).getDialog(), "Event"));
        JsonObject event = json("plate");
        assertEquals(NXToyRequestType.PlateButtonClick.getCode(), event.get("requestTag").getAsInt());
        // The result is the server's string for the button, passed on unparsed.
        assertEquals("{\"event\":\"spring\"}", event.get("result").getAsString());
        assertFalse(s.showing(NPPlateDialog.TAG));

        NPAForCocos2dx.showPlate(0, "plate", "{}");
        Dialog plate = s.screen(NPPlateDialog.TAG).getDialog();
        tap(withText(plate, "Notifications"));
        Dialog push = s.screen(NPPushSettingDialog.TAG).getDialog();
        assertEquals("Notifications\nClose\nReceive push notifications\n", texts(push.getWindow().getDecorView()));
        // Toggling push first asks for confirmation; only the alert's answer reaches the game and
        // the server.
        tap(view(push, R.id.push_set_on_off));
        Screens.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject on = json("plate");
        assertEquals(NXToyRequestType.OnPush.getCode(), on.get("requestTag").getAsInt());
        // The server's record for the account, found by the device UUID, now holds push agreement
        // 1.
        assertEquals(Integer.valueOf(1), s.server.pushAgree(s.server.account(NPCommonPrefCtl.getInstance().getUUID())));
        // Answering the push setting from the plate also closes the plate.
        assertFalse(s.showing(NPPlateDialog.TAG));
    }

    @Test
    public void pushSettingsTurnPushesOnAndOff() {
        NPAForCocos2dx.enterToy("enter");
        json("enter");
        // Shown straight from the game, not through the plate, so the push setting stays open
        // after each answer.
        NPAForCocos2dx.showPushNSms("push");
        Dialog push = s.screen(NPPushSettingDialog.TAG).getDialog();
        tap(view(push, R.id.push_set_on_off));
        // The alert names the service by the title that came with the toy server's start answer.
        assertTrue(texts(Screens.alert().getWindow().getDecorView()).startsWith("[Choices]\n"));
        Screens.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NXToyRequestType.OnPush.getCode(), json("push").get("requestTag").getAsInt());
        // The answer is kept, so the next tap turns pushes off; a dismissed alert answers too.
        tap(view(push, R.id.push_set_on_off));
        // Cancelling the alert sends the OffPush answer here rather than leaving the state
        // unchanged.
        Screens.alert().cancel();
        assertEquals(NXToyRequestType.OffPush.getCode(), json("push").get("requestTag").getAsInt());
        // Push agreement is now 0 on the server for the same account.
        assertEquals(Integer.valueOf(0), s.server.pushAgree(s.server.account(NPCommonPrefCtl.getInstance().getUUID())));
        click(push, R.id.closeBtn);
        assertFalse(s.showing(NPPushSettingDialog.TAG));
        // Both push answers have been read, so nothing is pending.
        assertEquals("", pending());
    }

    @Test
    public void customerServiceShowsTheServiceAndItsTerms() {
        NPAForCocos2dx.showCustomerService();
        Dialog cs = s.screen(NPCustomerServiceDialog.TAG).getDialog();
        // The list's rows are only attached once populateItems() runs, so without it texts() would
        // miss the service rows.
        shadowOf((ListView) view(cs, R.id.customServiceItemList)).populateItems();
        String shown = texts(cs.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Customer service\nClose\n"));
        // The phone number row is followed directly by FAQ and then Terms.
        assertTrue(shown, shown.contains("Callalin\n") && shown.contains("12+\n") && shown.contains("000-0000-0000\nFAQ\nTerms\n"));
        tap(withText(cs, "Terms"));
        // Terms opens a terms view dialog inside the app.
        Dialog term = s.screen(NPTermsViewDialog.TAG).getDialog();
        assertTrue(texts(term.getWindow().getDecorView()).startsWith("Terms of Service\n"));
        click(term, R.id.npterms_view_close);
        tap(withText(cs, "FAQ"));
        // FAQ opens no dialog; it starts an activity whose data is the server's FAQ page.
        assertEquals(s.server.url() + "/page/faq", shadowOf(s.activity).getNextStartedActivity().getDataString());
        click(cs, R.id.customerservice_end_btn);

        // When the toy server can't be reached, the info kept from before is shown.
        System.setProperty(NXToyRequestType.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        NPAForCocos2dx.showCustomerService();
        cs = s.screen(NPCustomerServiceDialog.TAG).getDialog();
        // The service name fetched by the first showCustomerService is shown again without the
        // server.
        assertTrue(texts(cs.getWindow().getDecorView()).contains("Callalin\n"));
        // Its terms can't be fetched either: nothing opens.
        shadowOf((ListView) view(cs, R.id.customServiceItemList)).populateItems();
        tap(withText(cs, "Terms"));
        // With the terms request failing, tapping Terms leaves no terms dialog open.
        assertFalse(s.showing(NPTermsViewDialog.TAG));
    }

    @Test
    public void bannerIsClickedAndHiddenForToday() {
        NPAForCocos2dx.getBanners(1, "banners");
        // The first banner of group 1 has sn 1, the number showBanner is then given.
        assertEquals(1, json("banners").getAsJsonObject("result").getAsJsonArray("bannerList").get(0).getAsJsonObject().get("sn").getAsInt());

        // The three names are the callbacks for click, failure and dismissal.
        NPAForCocos2dx.showBanner(1, "click", "fail", "dismiss");
        Dialog banner = s.screen(NPFullBannerDialog.TAG).getDialog();
        assertEquals("Don't show again today\nMore\nClose\n", texts(banner.getWindow().getDecorView()));
        // The banner is loaded as HTML data with a base URL, and its image points at the server's
        // banner1.png.
        assertTrue(shadowOf((WebView) view(banner, R.id.npbanner_webview)).getLastLoadDataWithBaseURL().data
                .contains("src=\"" + s.server.url() + "/page/img/banner1.png\""));
        // The button counts the click and opens the banner's page.
        click(banner, R.id.npbanner_go_ll);
        // await() waits for the server to count the click rather than checking it at once.
        Screens.await(() -> s.server.bannerClicks(1) == 1);
        assertEquals(s.server.url() + "/page/event/1", shadowOf(s.activity).getNextStartedActivity().getDataString());
        click(banner, R.id.npbanner_toggle_ll);
        assertEquals("Don't show again today", ShadowToast.getTextOfLatestToast());
        click(banner, R.id.npbanner_close_iv);
        // Closing the banner sends the text "banner close" to the dismiss callback.
        assertEquals("banner close", Screens.result("dismiss"));
        assertFalse(s.showing(NPFullBannerDialog.TAG));

        // Not again today.
        NPAForCocos2dx.showBanner(1, "click", "fail", "dismiss");
        // Once hidden for today, the banner doesn't show; the fail callback gets errorCode 90002
        // instead.
        assertEquals(90002, json("fail").get("errorCode").getAsInt());
        assertFalse(s.showing(NPFullBannerDialog.TAG));
    }

    @Test
    public void endingBannerGoesQuitsOrCloses() {
        // Banner sn 5 is added before enterToy, so it is on the server when the toy is entered and
        // the ending banner is shown.
        s.server.addBanner(0, 5, s.server.url() + "/page/img/end.png", s.server.url() + "/page/event/5");
        NPAForCocos2dx.enterToy("enter");
        json("enter");
        NPAForCocos2dx.showEndingBanner("go", "fail", "dismiss", "exit");
        Dialog ending = s.screen(NPEndingBannerDialog.TAG).getDialog();
        // The ending banner shows only two buttons: More and Quit game.
        assertEquals("More\nQuit game\n", texts(ending.getWindow().getDecorView()));
        // More counts a click for banner 5 on the server and starts an activity for the banner's
        // link.
        click(ending, R.id.npendingbanner_custom_btn);
        Screens.await(() -> s.server.bannerClicks(5) == 1);
        assertEquals(s.server.url() + "/page/event/5", shadowOf(s.activity).getNextStartedActivity().getDataString());
        click(ending, R.id.npendingbanner_endgame_btn);
        // Quitting sends "exit" to the exit callback and closes the banner.
        assertEquals("exit", Screens.result("exit"));
        assertFalse(s.showing(NPEndingBannerDialog.TAG));

        NPAForCocos2dx.showEndingBanner("go", "fail", "dismiss", "exit");
        // Back on a second ending banner sends "dismiss" rather than "exit".
        s.<NPEndingBannerDialog>screen(NPEndingBannerDialog.TAG).onBackPressed();
        assertEquals("dismiss", Screens.result("dismiss"));
        assertFalse(s.showing(NPEndingBannerDialog.TAG));
        assertEquals("", pending());
    }

    @Test
    public void boardPagesOpenFromTheGame() {
        NPAForCocos2dx.showNotice("notice");
        NPWebDialogFullScreen notice = s.screen(NPWebDialogFullScreen.TAG);
        assertEquals(s.server.url() + "/page/notice", page(notice));
        // A page's popup opens in a window of its own, which Back closes first.
        WebView board = (WebView) view(notice.getDialog(), R.id.npcommon_webview);
        // A popup request is a Message whose obj is a WebViewTransport; the chrome client places
        // the new WebView in it.
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()));
        popup.obj = board.new WebViewTransport();
        assertTrue(shadowOf(board).getWebChromeClient().onCreateWindow(board, false, true, popup));
        WebView window = ((WebView.WebViewTransport) popup.obj).getWebView();
        // The new window is put first in the web view container.
        assertEquals(window, ((ViewGroup) view(notice.getDialog(), R.id.webViewContainer)).getChildAt(0));
        notice.onBackPressed();
        // After Back the notice is still showing, and the board is at index 1 of the container.
        assertEquals(board, ((ViewGroup) view(notice.getDialog(), R.id.webViewContainer)).getChildAt(1));
        assertTrue(s.showing(NPWebDialogFullScreen.TAG));
        // The page left gets the file its input picks.
        Uri[][] picked = new Uri[1][];
        // The callback stores the picked URIs, or null, in picked[0] so the test can read them.
        shadowOf(board).getWebChromeClient().onShowFileChooser(board, value -> picked[0] = value, null);
        // Request code 1 sends the result to the page that opened the file chooser.
        NPAForCocos2dx.onActivityResult(s.activity, 1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        assertEquals(Uri.parse("file:///sdcard/a.png"), picked[0][0]);
        click(notice.getDialog(), R.id.btnClose);
        // Closing the notice answers the game with errorCode 0.
        assertEquals(0, json("notice").get("errorCode").getAsInt());

        NPAForCocos2dx.showFAQ();
        assertEquals(s.server.url() + "/page/faq", page(s.screen(NPWebDialogFullScreen.TAG)));
        // The FAQ is dismissed first, so only the forum screen is showing when it is looked up by
        // the same tag.
        s.<NPWebDialogFullScreen>screen(NPWebDialogFullScreen.TAG).dismiss();
        NPAForCocos2dx.showWeb(s.server.url() + "/page/forum/2", "landscape");
        assertEquals(s.server.url() + "/page/forum/2", page(s.screen(NPWebDialogFullScreen.TAG)));

        NPAForCocos2dx.showEventWeb(s.server.url() + "/page/event/1");
        NPEventWebDialog event = s.screen(NPEventWebDialog.TAG);
        WebView web = (WebView) view(event.getDialog(), R.id.npcommon_webview);
        assertEquals(s.server.url() + "/page/event/1", shadowOf(web).getLastLoadedUrl());
        // The event page is loaded with an x-toy-npsn header set to the session's npsn.
        assertEquals(String.valueOf(NXToySessionManager.getInstance(s.activity).getSession().getNpsn()),
                shadowOf(web).getLastAdditionalHttpHeaders().get("x-toy-npsn"));
        // A link on the event's host keeps its headers; a link to another site gets none.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, s.server.url() + "/page/event/2"));
        assertEquals(s.server.url() + "/page/event/2", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("x-toy-npsn"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.callalin.com/");
        // A link to another host is loaded without any extra headers.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        // The service's client id comes with the toy server's start answer.
        NPAForCocos2dx.enterToy("enter");
        json("enter");
        NPAForCocos2dx.showToday(3);
        // client_id comes from the start answer and the group number becomes gruopCode, spelled as
        // the URL has it.
        assertEquals("https://m.callalin.com/today?client_id=choices-android&gruopCode=3", page(s.screen(NPShowTodayDialog.TAG)));

        s.server.addPromotion("p1", "Spring sale");
        NPAForCocos2dx.getPromotion("promotion", "p1");
        // p1 was added to the server, so getPromotion answers errorCode 0.
        assertEquals(0, json("promotion").get("errorCode").getAsInt());
        NPAForCocos2dx.getPromotion("promotion", "p9");
        // An unknown promotion answers the server's NO_PROMOTION code.
        assertEquals(ToyServer.NO_PROMOTION, json("promotion").get("errorCode").getAsInt());
        NPAForCocos2dx.showPromotion("promotion", "p2");
        assertEquals(0, json("promotion").get("errorCode").getAsInt());
        // showPromotion answers 0 and opens the promotion page for p2, which was never added to
        // the server.
        assertEquals(s.server.url() + "/page/promotion/p2", page(s.screen(NPEventWebDialog.TAG)));
        assertEquals("", pending());
    }

    @Test
    public void webTakesTheGamesOrientationUntilItsCallbackLink() {
        // The third argument is the callback link prefix that ends the web screen.
        NPAForCocos2dx.showWeb(s.server.url() + "/page/forum/2", "portrait", "choices://");
        NPWebDialogFullScreen web = s.screen(NPWebDialogFullScreen.TAG);
        // "portrait" asks the activity for sensor portrait while the web screen is open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, s.activity.getRequestedOrientation());
        WebView view = (WebView) view(web.getDialog(), R.id.npcommon_webview);
        // A link starting with the callback prefix is taken by the client: the dialog closes and
        // no activity is started.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "choices://web/done"));
        assertFalse(s.showing(NPWebDialogFullScreen.TAG));
        assertEquals(null, shadowOf(s.activity).getNextStartedActivity());
        // Closing the screen resets the activity's orientation to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, s.activity.getRequestedOrientation());
    }

    @Test
    public void webShopHandsItsLinksToTheGame() {
        NPAForCocos2dx.webShop("shop", 7);
        NPShopDialog shop = s.screen(NPShopDialog.TAG);
        WebView web = (WebView) view(shop.getDialog(), R.id.npcommon_webview);
        // The shop ID and the market become query parameters of the shop URL.
        assertEquals(s.server.url() + "/shop?shopId=7&market=GOOGLE", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A META link goes to the game and the shop stays.
        assertTrue(client.shouldOverrideUrlLoading(web, "webshop://shop.mp.callalin.com?linktype=META&link=gem-pack"));
        JsonObject meta = json("shop");
        assertEquals("gem-pack", meta.getAsJsonObject("result").get("meta").getAsString());
        assertEquals(NXToyRequestType.WebShop.getCode(), meta.get("requestTag").getAsInt());
        assertTrue(s.showing(NPShopDialog.TAG));

        // A URL_SCHEME link is opened once, and the shop closes.
        assertTrue(client.shouldOverrideUrlLoading(web, "webshop://shop.mp.callalin.com?linktype=URL_SCHEME&link=choices://store"));
        // getNextStartedActivity() removes the intent it returns, so the null that follows shows
        // the link was started only once.
        assertEquals("choices://store", shadowOf(s.activity).getNextStartedActivity().getDataString());
        assertEquals(null, shadowOf(s.activity).getNextStartedActivity());
        // Unlike META, a URL_SCHEME link closes the shop.
        assertFalse(s.showing(NPShopDialog.TAG));
    }

    @Test
    public void helpCenterTakesTheGamesInfoAndPickedFiles() throws Exception {
        // The game's JSON is later handed to the page as gameMetaInfo.
        NPAForCocos2dx.showHelpCenter("{\"level\":3}");
        NPCSDialog help = s.screen(NPCSDialog.TAG);
        WebView web = (WebView) view(help.getDialog(), R.id.npcommon_webview);
        // The page server signs the player in with the token and opens the help center; a wrong
        // token gets an error page.
        HttpURLConnection auth = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, auth.getResponseCode());
        assertEquals(s.server.url() + "/page/cc", auth.getURL().toString());
        // The same URL with np_token replaced by "wrong" gets 401 from the page server.
        String badToken = shadowOf(web).getLastLoadedUrl().replaceAll("np_token=[^&]*", "np_token=wrong");
        assertEquals(401, ((HttpURLConnection) new URL(badToken).openConnection()).getResponseCode());
        // The help center is loaded with the locale in an x-toy-locale header.
        assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("x-toy-locale"));
        // When the page finishes, the dialog loads a javascript: URL that defines npaInfo with the
        // game's info.
        shadowOf(web).getWebViewClient().onPageFinished(web, s.server.url() + "/page/cc");
        String info = shadowOf(web).getLastLoadedUrl();
        assertTrue(info, info.startsWith("javascript:npaInfo = { getInfoData: function() { return {"));
        assertTrue(info, info.contains("\"gameMetaInfo\":{\"level\":3}"));

        // The page's file input gets the picked file.
        Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        // The file chooser starts an activity for result with request code 1, the code the results
        // below are sent with.
        assertEquals(1, shadowOf(s.activity).getNextStartedActivityForResult().requestCode);
        File photo = File.createTempFile("photo", ".png");
        // The bytes 1, 2, 3 encode in Base64 as "AQID", which the upload below must contain.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        NPAForCocos2dx.onActivityResult(s.activity, 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo), picked[0][0]);
        // A camera app answers OK without an intent: the input gets nothing.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        // An OK result with no intent gives the chooser callback null.
        NPAForCocos2dx.onActivityResult(s.activity, 1, Activity.RESULT_OK, null);
        assertNull(picked[0]);

        // The page's gallery button (Android.open) gets the picked image into the page.
        ((NPWebDialogBase.NPWebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).open("photo-box");
        assertEquals(10002, shadowOf(s.activity).getNextStartedActivityForResult().requestCode);
        NPAForCocos2dx.onActivityResult(s.activity, 10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // await() keeps reading the last loaded URL until it contains addImage, since the image
        // may reach the page only later.
        String upload = Screens.await(() -> {
            String last = shadowOf(web).getLastLoadedUrl();
            return last.contains("addImage") ? last : null;
        });
        assertTrue(upload, upload.startsWith("javascript:$(\"#photo-box\")"));
        // The picked file's bytes are put into the page as Base64: 1, 2, 3 become 'AQID'.
        assertTrue(upload, upload.contains("value='AQID'"));
    }
}
