/*
 * Checks the DKHelpshift bridge and DKFirebaseMessagingService under Robolectric. It covers what
 * the activity passes to Helpshift at startup, the config each support screen opens with, how
 * pushes are routed by origin, and what reaches the game's natives. ShadowDKHelpshift replaces the
 * two native callbacks so they append to the shared natives list. Helpshift work runs on its
 * serial thread, so every step that depends on it is followed by settle. Because startup polling
 * also calls the count native, assertions on natives check order rather than exact contents.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.braze.push.BrazeFirebaseMessagingService;
import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;
import com.helpshift.core.HSContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's Helpshift polling timer keeps running (every 3 s); these tests never wait for it: they
 * ask for the count themselves and wait only for Helpshift's serial thread to drain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DKHelpshiftTest.ShadowDKHelpshift.class)
public class DKHelpshiftTest {
    /**
     * Synchronized because the native callbacks arrive on Helpshift's threads while the test
     * thread reads and clears the list.
     */
    static final List<String> natives = Collections.synchronizedList(new ArrayList<>());

    @Implements(DKHelpshift.class)
    public static class ShadowDKHelpshift {
        @Implementation
        public static void DKHelpShiftOnReceiveNotificationCount(int notificationCount) {
            natives.add("count " + notificationCount);
        }

        @Implementation
        public static void DKHelpShiftOnHelpshiftSessionEnded() {
            natives.add("ended");
        }
    }

    /** Runs queued main-thread work, then waits until Helpshift's serial thread has run what was queued. */
    private static void settle() throws InterruptedException {
        // Main-looper work runs first because it can itself queue serial tasks. The latch task
        // queued next then runs only after those tasks.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch drained = new CountDownLatch(1);
        HSContext.instance.hsThreadingService.runSerial(drained::countDown);
        // The await result is ignored. If the serial thread stays busy past 5 seconds, the test
        // carries on with work still pending.
        drained.await(5, TimeUnit.SECONDS);
    }

    private static Helpshift.Call lastCall() {
        // Throws if nothing has been recorded. Each use follows a Helpshift call the test has just
        // made.
        return Helpshift.calls.get(Helpshift.calls.size() - 1);
    }

    private static RemoteMessage push(String... keyValues) {
        Bundle bundle = new Bundle();
        // keyValues is read in pairs, key then value. An odd count would throw on the missing
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void installTokenScreensUnreadCountAndSessionEnd() throws Exception {
        FirebaseMessaging.token = "fcm-support";
        // Startup installs Helpshift and registers the FirebaseMessaging token set on the previous
        // line, as the assertions after settle require.
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        settle();
        assertEquals("games-studio.helpshift.example", Helpshift.installDomain);
        assertEquals(R.drawable.notification_icon, Helpshift.installConfig.get("notificationIcon"));
        assertEquals("fcm-support", Helpshift.pushToken);

        // Metadata and tags carry over between screens, so both are cleared before the config for
        // showSupport is built.
        DKHelpshift.clearMetadata();
        DKHelpshift.clearTags();
        DKHelpshift.putMetadata("tier", "gold");
        DKHelpshift.addTag("vip");
        DKHelpshift.showSupport();
        Map<String, Object> config = lastCall().config;
        assertEquals("showFAQs", lastCall().method);
        assertEquals(Map.of("tier", "gold"), config.get("customMetadata"));
        // Tags are placed in the config as a String array, hence the cast and the array
        // comparison.
        assertArrayEquals(new String[] {"vip"}, (String[]) config.get("tags"));
        // After clearTags, the next screen's config has no tags key at all rather than an empty
        // array, which is what the containsKey check below relies on.
        DKHelpshift.clearTags();
        DKHelpshift.reportIssue("my save is gone");
        assertEquals("showConversation", lastCall().method);
        assertEquals("my save is gone", lastCall().config.get("conversationPrefillText"));
        assertFalse(lastCall().config.containsKey("tags"));
        DKHelpshift.showSupportWithReportAndResponses();
        // This variant adds showReportIssue set to true on top of the FAQ config.
        assertEquals(true, lastCall().config.get("showReportIssue"));
        DKHelpshift.showSection("billing");
        // Method and argument are joined so one assertion checks both the call and its section id.
        assertEquals("showFAQSection(billing)", lastCall().method + "(" + lastCall().argument + ")");
        DKHelpshift.showFAQ("faq-7");
        assertEquals("showSingleFAQ(faq-7)", lastCall().method + "(" + lastCall().argument + ")");

        // showInbox reads the messages; one Helpshift push makes one unread.
        DKHelpshift.showInbox();
        // A push whose origin is helpshift is handed to Helpshift, which counts it as one unread
        // message.
        Robolectric.setupService(DKFirebaseMessagingService.class).onMessageReceived(push("origin", "helpshift", "alert", "reply"));
        settle();
        // Clearing drops the counts already delivered by startup polling, so the order check below
        // sees only later callbacks.
        natives.clear();
        DKHelpshift.getNotificationCountAsync();
        settle();
        // Ending the session fires the ended native, which must come after the explicit count
        // request.
        Helpshift.endSessionForTesting();
        settle();
        // The count stored in DKHelpshift must match the single unread push.
        assertEquals(1, DKHelpshift.g_notificationCount);
        // The install's polling timers may add counts at any time, so only the order is checked.
        List<String> seen = new ArrayList<>(natives);
        // indexOf finds the first count of 1. The ended callback must follow it, with any timer
        // counts allowed in between.
        int count = seen.indexOf("count 1");
        assertTrue(seen.toString(), count >= 0 && seen.subList(count, seen.size()).contains("ended"));
    }

    @Test
    public void pushGoesToBrazeOrHelpshiftByOriginAndNewTokenIsRegistered() throws Exception {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        settle();
        DKFirebaseMessagingService service = Robolectric.setupService(DKFirebaseMessagingService.class);
        // These are baselines, because startup and the earlier test may already have filled these
        // shared lists.
        int braze = BrazeFirebaseMessagingService.handledMessages.size();
        int helpshift = Helpshift.calls.size();

        // The _ab key sends this push to Braze even though its origin is helpshift. The next push
        // matches neither handler, and only the third reaches Helpshift, so each list grows by
        // exactly one.
        service.onMessageReceived(push("_ab", "true", "origin", "helpshift"));
        service.onMessageReceived(push("origin", "other"));
        service.onMessageReceived(push("origin", "helpshift", "alert", "agent replied"));
        settle();
        assertEquals(braze + 1, BrazeFirebaseMessagingService.handledMessages.size());
        assertEquals(helpshift + 1, Helpshift.calls.size());
        assertEquals("handlePush", lastCall().method);
        // Helpshift receives the push's fields, so the alert text arrives unchanged in the
        // handlePush config.
        assertEquals("agent replied", lastCall().config.get("alert"));

        // A rotated token is handed to Helpshift and also saved in the default shared preferences
        // under fcm_token.
        service.onNewToken("fcm-rotated");
        settle();
        assertEquals("fcm-rotated", Helpshift.pushToken);
        assertEquals("fcm-rotated", PreferenceManager.getDefaultSharedPreferences(service).getString("fcm_token", null));
    }
}
