/*
 * Covers DKFacebook: login results arriving at ChoicesActivity.onActivityResult, logout, event and
 * purchase logging through AppEventsLogger, and deferred deep links from the Facebook and Adjust
 * SDKs reaching the game. Two shadows redirect DKFacebook's login callbacks and AppNativeCalls'
 * deep-link native into the shared calls list, so one list shows the order of everything that
 * reached the game. Test hooks set on LoginManager and AppLinkData are cleared after each test.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.evdero.darthkitty.DKFacebook;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DKFacebookTest.ShadowDKFacebook.class, DKFacebookTest.ShadowAppNativeCalls.class})
public class DKFacebookTest {
    // Static and shared by both shadows and both tests; each test clears it before the calls it
    // checks.
    static final List<Object> calls = new ArrayList<>();

    @Implements(DKFacebook.class)
    public static class ShadowDKFacebook {
        @Implementation
        public static void onLoginSuccess(AccessToken token) {
            calls.add(token);
        }

        @Implementation
        public static void onLoginError(FacebookException error) {
            calls.add(error);
        }
    }

    @Implements(AppNativeCalls.class)
    public static class ShadowAppNativeCalls {
        /**
         * Formats a deep link as its kind followed by the key and value arrays, null slots
         * included.
         */
        @Implementation
        public static void AppNativeCallsNotifyDeepLink(String url, String[] keys, String[] values) {
            calls.add(url + " " + Arrays.toString(keys) + " " + Arrays.toString(values));
        }
    }

    // The LoginManager and AppLinkData hooks are static, so leaving them set would change the
    // results of the next test.
    @After
    public void tearDown() {
        LoginManager.testLoginResult = null;
        LoginManager.testLoginError = null;
        AppLinkData.testDeferredTargetUri = null;
    }

    @Test
    public void loginResultsEventsAndPurchasesReachTheGameAndTheLogger() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        // Cleared after setup, so only calls from the steps below are compared.
        calls.clear();
        int loginCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

        // The permissions reach LoginManager in the order given.
        DKFacebook.logInWithReadPermissions(new String[] {"public_profile", "email"});
        assertEquals(List.of("public_profile", "email"), LoginManager.getInstance().lastRequestedPermissions);
        AccessToken token = new AccessToken("t", "app", "user");
        LoginManager.testLoginResult = new LoginResult(token, Collections.emptySet(), Collections.emptySet());
        // With testLoginResult set, the login result reports success with that token. Setting
        // testLoginError while the result is still set yields an error, so calls holds token then
        // error.
        activity.onActivityResult(loginCode, Activity.RESULT_OK, null);
        FacebookException error = new FacebookException("network");
        LoginManager.testLoginError = error;
        activity.onActivityResult(loginCode, Activity.RESULT_OK, null);
        assertEquals(List.of(token, error), calls);
        DKFacebook.logOut();
        // logOut clears the current access token.
        assertNull(AccessToken.getCurrentAccessToken());

        AppEventsLogger.loggedEvents.clear();
        Map<Object, Object> params = new HashMap<>();
        params.put("chapter", "3");
        params.put("level", 5);
        // Only the String value chapter is logged; the Integer level is dropped, so the bundle
        // holds one entry.
        DKFacebook.logEvent("chapter_done", params);
        DKFacebook.logPurchase(0.99, "USD");
        // The currency code NOPE logs nothing, leaving two events: the custom event and the USD
        // purchase.
        DKFacebook.logPurchase(1.0, "NOPE");
        assertEquals(2, AppEventsLogger.loggedEvents.size());
        AppEventsLogger.LoggedEvent event = AppEventsLogger.loggedEvents.get(0);
        assertEquals("chapter_done", event.name);
        assertEquals("3", event.parameters.getString("chapter"));
        assertEquals(1, event.parameters.size());
        AppEventsLogger.LoggedEvent purchase = AppEventsLogger.loggedEvents.get(1);
        // The purchase amount goes into valueToSum and the currency into fb_currency.
        assertEquals(0.99, purchase.valueToSum, 0.0);
        assertEquals("USD", purchase.parameters.getString("fb_currency"));
    }

    @Test
    public void deferredLinksFromFacebookAndAdjustBecomeLegacyDeepLinks() throws Exception {
        // Set before the activity starts, because the deferred link is fetched while the activity
        // starts up.
        AppLinkData.testDeferredTargetUri = Uri.parse("pbchoices://read?book_id=42");
        calls.clear();
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        CountDownLatch fetched = new CountDownLatch(1);
        // The fetch runs on the Facebook SDK executor; a countdown run there is awaited for up to
        // five seconds before the main looper is idled to deliver the result.
        FacebookSdk.getExecutor().execute(fetched::countDown);
        fetched.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Adjust's listener returns false for the link, and the link is then handled as a legacy
        // deep link, arriving with start_purchase_flow true.
        assertFalse(Adjust.config.onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse("pbchoices://store?iap_product=gems")));
        shadowOf(Looper.getMainLooper()).idle();
        // Facebook's read link arrives first, then Adjust's store link.
        assertEquals(List.of("read [book_id, null] [42, null]", "store [iap_product, start_purchase_flow] [gems, true]"), calls);
    }
}
