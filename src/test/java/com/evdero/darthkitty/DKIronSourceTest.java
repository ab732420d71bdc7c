/*
 * Tests DKIronSource, which sits between the IronSource mediation SDK and the game's natives.
 * ShadowDKIronSource turns each native callback into a name in its calls list, while
 * IronSource.calls records what DKIronSource asks of the SDK. Each test drives the SDK listeners
 * by hand and compares both lists in order. The first test goes through the listeners DKIronSource
 * registered with IronSource. The second calls DKIronSource's own m_rewardedVideoListener to check
 * the delayed outcome of a rewarded video closed without a reward.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdero.choices.ChoicesActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DKIronSourceTest.ShadowDKIronSource.class)
public class DKIronSourceTest {
    /** Records the natives DKIronSource hands to the game. */
    @Implements(DKIronSource.class)
    public static class ShadowDKIronSource {
        /**
         * Synchronized because the aborted callback arrives after a delay, while the test thread
         * is sleeping, so it comes from another thread.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        public static void DKIronSourceOnRequestCallbackInterstitialAvailable() {
            calls.add("interstitialAvailable");
        }

        @Implementation
        public static void DKIronSourceOnRequestCallbackInterstitialNotAvailable() {
            calls.add("interstitialNotAvailable");
        }

        @Implementation
        public static void DKIronSourceOnInterstitialEndedCloseEngaged() {
            calls.add("interstitialEngaged");
        }

        @Implementation
        public static void DKIronSourceOnInterstitialEndedError() {
            calls.add("interstitialError");
        }

        @Implementation
        public static void DKIronSourceOnRequestCallbackRewardedVideoAvailable() {
            calls.add("rewardedAvailable");
        }

        @Implementation
        public static void DKIronSourceOnRewardedVideoEndedCloseEngaged() {
            calls.add("rewardedEngaged");
        }

        @Implementation
        public static void DKIronSourceOnRewardedVideoEndedCloseAborted() {
            calls.add("rewardedAborted");
        }
    }

    private DKIronSource ironSource;

    @Before
    public void startTheActivity() {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        // Both lists are cleared after the activity starts, so calls made during startup don't
        // spoil the exact lists compared below.
        ironSource = DKIronSource.getInstance();
        IronSource.calls.clear();
        ShadowDKIronSource.calls.clear();
    }

    @Test
    public void gameStartsRequestsAndShowsAds() {
        // show_consent_to_user=true sets the SDK's consent to false.
        ironSource.start("player-1", "app-key", true);
        ironSource.requestInterstitial();
        // A failed load reports not-available to the game and leaves the interstitial unable to
        // start.
        IronSource.interstitialListener.onAdLoadFailed(new IronSourceError(509, "no fill"));
        assertFalse(ironSource.canStartInterstitial());
        // onAdReady reports available, and the interstitial can then be started.
        IronSource.interstitialListener.onAdReady(null);
        assertTrue(ironSource.canStartInterstitial());
        ironSource.startViewingInterstitial("Level_End");
        IronSource.interstitialListener.onAdOpened(null);
        // Once the ad is open, canStartInterstitial is false again, so the same ad cannot be shown
        // twice.
        assertFalse(ironSource.canStartInterstitial());
        IronSource.interstitialListener.onAdClosed(null);
        // The close reports engaged, and the later show failure still reports an error. Both
        // appear in the expected native list.
        IronSource.interstitialListener.onAdShowFailed(new IronSourceError(520, "show failed"), null);

        // Rewarded flow: available, then open, reward and close, which yields only
        // rewardedEngaged. The close after the reward adds no aborted call.
        IronSource.rewardedVideoListener.onAdAvailable(null);
        assertTrue(ironSource.canStartRewardedVideo());
        ironSource.startViewingRewardedVideo("Extra_Lives");
        IronSource.rewardedVideoListener.onAdOpened(null);
        IronSource.rewardedVideoListener.onAdRewarded(null, null);
        IronSource.rewardedVideoListener.onAdClosed(null);

        // requestInterstitial maps to loadInterstitial, and each show passes its placement name
        // after the colon.
        assertEquals(List.of("setConsent:false", "setUserId:player-1", "init:app-key",
                "setLevelPlayRewardedVideoListener", "setLevelPlayInterstitialListener",
                "loadInterstitial", "showInterstitial:Level_End", "showRewardedVideo:Extra_Lives"), IronSource.calls);
        assertEquals(List.of("interstitialNotAvailable", "interstitialAvailable", "interstitialEngaged",
                "interstitialError", "rewardedAvailable", "rewardedEngaged"), ShadowDKIronSource.calls);
    }

    @Test
    public void rewardedCloseWithoutRewardIsAbortedAfterThreeSeconds() throws InterruptedException {
        // A reward that follows the close within the wait makes it engaged, not aborted.
        ironSource.m_rewardedVideoListener.onAdOpened(null);
        ironSource.m_rewardedVideoListener.onAdClosed(null);
        ironSource.m_rewardedVideoListener.onAdRewarded(null, null);
        assertEquals(List.of("rewardedEngaged"), ShadowDKIronSource.calls);

        ironSource.m_rewardedVideoListener.onAdOpened(null);
        ironSource.m_rewardedVideoListener.onAdClosed(null);
        // Nothing is reported 2.5 s after the close, and aborted has arrived by 3.5 s, which
        // brackets the wait at about three seconds.
        Thread.sleep(2500);
        assertEquals(List.of("rewardedEngaged"), ShadowDKIronSource.calls);
        Thread.sleep(1000);
        assertEquals(List.of("rewardedEngaged", "rewardedAborted"), ShadowDKIronSource.calls);
        // A reward after the abort gives that video no second outcome.
        ironSource.m_rewardedVideoListener.onAdRewarded(null, null);
        assertEquals(List.of("rewardedEngaged", "rewardedAborted"), ShadowDKIronSource.calls);
    }
}
