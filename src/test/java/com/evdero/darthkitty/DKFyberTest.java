/*
 * These tests cover DKFyber's ad flow against the SDK's requesters. A request reports availability
 * to the game, a start launches the available intent for a result, and the status extra of that
 * result picks the native the game hears. In these tests a requester offers an ad only while its
 * availableIntent is set. The shadow records those natives. startTheActivity resets the SDK
 * singleton, the credentials, both requesters' intents and the DKFyber instance, then binds a
 * fresh instance to a new activity.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;
import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.offerwall.Credentials;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DKFyberTest.ShadowDKFyber.class)
public class DKFyberTest {
    /** Records the natives DKFyber hands to the game. */
    @Implements(DKFyber.class)
    public static class ShadowDKFyber {
        /**
         * Static and shared by both tests, so startTheActivity clears it after setup.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void DKFyberOnRequestCallbackInterstitialOffersAvailable() {
            calls.add("interstitialAvailable");
        }

        @Implementation
        protected static void DKFyberOnRequestCallbackInterstitialOffersNotAvailable() {
            calls.add("interstitialNotAvailable");
        }

        @Implementation
        public static void DKFyberOnChangeInterstitialStatusError() {
            calls.add("interstitialError");
        }

        @Implementation
        public static void DKFyberOnChangeInterstitialStatusCloseFinished() {
            calls.add("interstitialFinished");
        }

        @Implementation
        public static void DKFyberOnChangeInterstitialStatusCloseAborted() {
            calls.add("interstitialAborted");
        }

        @Implementation
        protected static void DKFyberOnRequestCallbackIncentivizedOffersAvailable() {
            calls.add("incentivizedAvailable");
        }

        @Implementation
        protected static void DKFyberOnRequestCallbackIncentivizedOffersNotAvailable() {
            calls.add("incentivizedNotAvailable");
        }

        @Implementation
        public static void DKFyberOnChangeIncentivizedStatusError() {
            calls.add("incentivizedError");
        }

        @Implementation
        public static void DKFyberOnChangeIncentivizedStatusCloseFinished() {
            calls.add("incentivizedFinished");
        }

        @Implementation
        public static void DKFyberOnChangeIncentivizedStatusCloseAborted() {
            calls.add("incentivizedAborted");
        }
    }

    private ChoicesActivity activity;
    private DKFyber fyber;

    @Before
    public void startTheActivity() {
        activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        Fyber.instance = null;
        Fyber.getConfigs().credentials = Credentials.EMPTY;
        InterstitialRequester.availableIntent = null;
        RewardedVideoRequester.availableIntent = null;
        // Cleared before getInstance so the instance is rebuilt and bound to this test's activity.
        DKFyber.instance = null;
        fyber = DKFyber.getInstance();
        fyber.setActivity(activity);
        ShadowDKFyber.calls.clear();
    }

    @Test
    public void gameRequestsShowsAndHearsHowAdsEnded() {
        fyber.start("fyber-app", false);
        fyber.requestInterstitialOffers();
        // With availableIntent null, the request reports not available and nothing can start.
        assertFalse(fyber.canStartInterstitialOffers());
        InterstitialRequester.availableIntent = new Intent("interstitial");
        fyber.requestInterstitialOffers();
        assertTrue(fyber.canStartInterstitialOffers());
        // Launches the intent the requester returned, for a result.
        fyber.startViewingInterstitialOffer();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("interstitial", shown.intent.getAction());
        // Set to false first so the check below shows the ad's result left it unchanged.
        DKGooglePlay.g_instance.m_cancelledSignIn = false;
        // A user-closed interstitial is reported as aborted, and afterwards none can start until a
        // new request.
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fyber.canStartInterstitialOffers());
        // The ad's result is not taken for a Google sign-in result.
        assertFalse(DKGooglePlay.hasCancelledSignIn());

        RewardedVideoRequester.availableIntent = new Intent("video");
        fyber.requestIncentivizedOffersWithCustomParameters(Map.of("pub0", "level-3"));
        // Custom parameters reach the requester unchanged.
        assertEquals(Map.of("pub0", "level-3"), RewardedVideoRequester.lastParameters);
        assertTrue(fyber.canStartIncentivizedOffers());
        fyber.startViewingIncentivizedOffer();
        shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video", shown.intent.getAction());
        // CLOSE_FINISHED maps to the finished native.
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK,
                new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));

        assertEquals(List.of("interstitialNotAvailable", "interstitialAvailable", "interstitialAborted",
                "incentivizedAvailable", "incentivizedFinished"), ShadowDKFyber.calls);
        assertEquals("YOUR_FYBER_APP_ID", Fyber.instance.appId);
        // Passing false as the second argument of start leaves completion notifications off.
        assertFalse(Fyber.getConfigs().settings.notifyUserOnCompletion);
    }

    @Test
    public void requestsBeforeStartAndEveryAdOutcome() {
        // Before start the SDK answers with an error: nothing is available and the game hears nothing.
        RewardedVideoRequester.availableIntent = new Intent("video");
        // Requested before start, so nothing becomes available even though an intent is ready.
        fyber.requestIncentivizedOffers();
        assertFalse(fyber.canStartIncentivizedOffers());
        assertTrue(ShadowDKFyber.calls.isEmpty());

        User.gdprConsent = null;
        // Passing true as the second argument stores GDPR consent as false.
        fyber.start("fyber-app", true);
        assertEquals(Boolean.FALSE, User.gdprConsent);
        // Now the offer is available, which adds the first recorded call.
        fyber.requestIncentivizedOffers();

        // ReasonError maps to interstitialError.
        DKFyber.onIntentResultInterstitial(Activity.RESULT_OK,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError));
        // A click on the ad counts as finished.
        DKFyber.onIntentResultInterstitial(Activity.RESULT_OK,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClickedOnAd));
        // A canceled interstitial with no data records nothing.
        DKFyber.onIntentResultInterstitial(Activity.RESULT_CANCELED, null);
        DKFyber.onIntentResultIncentivized(Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "ERROR"));
        // ERROR and CLOSE_ABORTED map to the incentivized error and aborted natives, and
        // afterwards the offer can no longer start.
        DKFyber.onIntentResultIncentivized(Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        assertFalse(fyber.canStartIncentivizedOffers());
        // A canceled incentivized result with no data is reported as an error and clears the held
        // intent.
        DKFyber.onIntentResultIncentivized(Activity.RESULT_CANCELED, null);
        assertNull(fyber.incentivizedIntent);

        assertEquals(List.of("incentivizedAvailable", "interstitialError", "interstitialFinished",
                "incentivizedError", "incentivizedAborted", "incentivizedError"), ShadowDKFyber.calls);
    }
}
