/*
 * Checks that the app's attribution helpers pass events on to AppsFlyerLib, TenjinSDK and Adjust,
 * and that the GDPR check reacts to each consent outcome. ShadowAppNativeCalls replaces the native
 * calls with entries in the static natives list, so the test can see which native calls were made
 * and in what order. The UserMessagingPlatform and Adjust values the tests change are static, so
 * tearDown puts them back after each test. Each test first builds ChoicesActivity, because the
 * helpers and performGDPRCheck depend on it being set up.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.evdero.darthkitty.DKAdjust;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tenjin.android.TenjinSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributionAndConsentTest.ShadowAppNativeCalls.class)
public class AttributionAndConsentTest {
    /**
     * Static because the shadow's methods are static; the GDPR test clears it after building the
     * activity so that calls made during setup are not counted.
     */
    static final List<String> natives = new ArrayList<>();

    @Implements(AppNativeCalls.class)
    public static class ShadowAppNativeCalls {
        @Implementation
        public static void AppNativeCallsGDPRAutoOptOut() {
            natives.add("opt out");
        }

        @Implementation
        public static void AppNativeCallsReportError(String file, int line, String msg) {
            // Only the file and the message are recorded, not the line number, so the expected
            // entry is "ChoicesActivity: Consent info update failed: offline".
            natives.add(file + ": " + msg);
        }
    }

    @After
    public void tearDown() {
        // Puts back the consent status NOT_REQUIRED and no error, which the GDPR test's first call
        // depends on.
        UserMessagingPlatform.statusAfterUpdate = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        UserMessagingPlatform.errorAfterUpdate = null;
        Adjust.adid = null;
    }

    @Test
    public void appsFlyerTenjinAndAdjustGetTheGamesEvents() {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals(appsFlyer.getAppsFlyerUID(null), AppsFlyerHelper.appsFlyerGetAppsFlyerUID());
        AppsFlyerHelper.appsFlyerLogEvent("af_chapter", new HashMap<>(Map.of("book", "b1")));
        AppsFlyerHelper.appsFlyerSetCustomerUserId("player-3");
        // The last logged event is the one appsFlyerLogEvent just added.
        AppsFlyerLib.LoggedEvent event = appsFlyer.loggedEvents.get(appsFlyer.loggedEvents.size() - 1);
        assertEquals("af_chapter {book=b1}", event.name + " " + event.values);
        assertEquals("player-3", appsFlyer.customerUserId);

        TenjinHelper.connect("tenjin-key");
        TenjinHelper.track("level", "3");
        // A null value is recorded as the bare event name, with no "=".
        TenjinHelper.track("opened", null);
        TenjinHelper.transaction("gems_100", "USD", 1, 1.99, "tx-1", "receipt");
        TenjinSDK tenjin = TenjinHelper.g_sdk;
        assertEquals("tenjin-key", tenjin.apiKey);
        assertEquals(1, tenjin.connectCount);
        assertEquals(List.of("level=3", "opened"), tenjin.events);
        // The transaction id passed to transaction, "tx-1", is found in the recorded purchaseData.
        assertEquals("gems_100 tx-1", tenjin.transactions.get(0).productId + " " + tenjin.transactions.get(0).purchaseData);

        Adjust.adid = "adid-7";
        assertEquals("adid-7", DKAdjust.getAdjustId());
        // The list is cleared first so that indexes 0 and 1 below are the two events made here.
        Adjust.trackedEvents.clear();
        Map<Object, Object> params = new HashMap<>();
        params.put("book", "b1");
        params.put("chapter", 4);
        DKAdjust.trackEvent("tok-a", params);
        DKAdjust.trackRevenue(4.99, "tok-b", "EUR");
        AdjustEvent withParams = Adjust.trackedEvents.get(0);
        // Only "book" is expected in callbackParameters; the Integer "chapter" value does not
        // appear there.
        assertEquals("tok-a " + Map.of("book", "b1"), withParams.eventToken + " " + withParams.callbackParameters);
        // An event without revenue keeps revenue as null; only trackRevenue sets the amount and
        // currency.
        assertNull(withParams.revenue);
        AdjustEvent revenue = Adjust.trackedEvents.get(1);
        assertEquals("tok-b 4.99 EUR", revenue.eventToken + " " + revenue.revenue + " " + revenue.currency);
    }

    @Test
    public void gdprCheckOptsOutOnlyWhereConsentIsRequiredAndReportsFailures() {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        natives.clear();
        // Three runs, with the looper run after each so that the posted callbacks finish:
        // NOT_REQUIRED records nothing, REQUIRED records "opt out", and an update error records a
        // report but no second "opt out", even though the status is still REQUIRED.
        ChoicesActivity.performGDPRCheck();
        shadowOf(Looper.getMainLooper()).idle();
        UserMessagingPlatform.statusAfterUpdate = ConsentInformation.ConsentStatus.REQUIRED;
        ChoicesActivity.performGDPRCheck();
        shadowOf(Looper.getMainLooper()).idle();
        UserMessagingPlatform.errorAfterUpdate = new FormError(2, "offline");
        ChoicesActivity.performGDPRCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("opt out", "ChoicesActivity: Consent info update failed: offline"), natives);
    }
}
