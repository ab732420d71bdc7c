// Stand-in for the ironSource mediation SDK (ad network, not available here): records the calls;
// no ad ever loads, so no listener is called unless a test calls it.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IronSource {
    /** Test hooks: every call as "name" or "name:argument", and the last values given. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static Activity activity = null;
    public static String appKey = null;
    public static String userId = null;
    public static Boolean consent = null;
    public static boolean resumed = false;
    public static LevelPlayRewardedVideoListener rewardedVideoListener = null;
    public static LevelPlayInterstitialListener interstitialListener = null;

    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
        IronSource.appKey = appKey;
        calls.add("init:" + appKey);
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
        calls.add("setUserId:" + userId);
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
        calls.add("setConsent:" + consent);
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
        calls.add("setLevelPlayRewardedVideoListener");
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
        calls.add("setLevelPlayInterstitialListener");
    }

    public static void loadInterstitial() {
        calls.add("loadInterstitial");
    }

    /**
     * No interstitial ever loads in this stub, yet showing one records the call and nothing else.
     * The ironSource SDK instead reports a show failure to the interstitial listener when no ad is
     * ready.
     */
    public static void showInterstitial(String placementName) {
        calls.add("showInterstitial:" + placementName);
    }

    public static void showRewardedVideo(String placementName) {
        calls.add("showRewardedVideo:" + placementName);
    }

    public static void onPause(Activity activity) {
        resumed = false;
        calls.add("onPause");
    }

    public static void onResume(Activity activity) {
        resumed = true;
        calls.add("onResume");
    }
}
