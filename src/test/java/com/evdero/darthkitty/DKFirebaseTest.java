/*
 * These tests cover DKFirebase's sign-in flow and its analytics and crash-reporting wrappers. A
 * shadow records the three login results sent to the game in one static list. login() with no
 * token opens the sign-in screen for a result, and the result data decides between success, cancel
 * and error. login with a token signs in with a credential, whose user comes from static
 * FirebaseAuth test fields. TestUser builds users with a chosen provider list, and tearDown clears
 * those static fields after each test.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DKFirebaseTest.ShadowDKFirebase.class)
public class DKFirebaseTest {
    /**
     * Shared by both tests; each clears it after building the activity.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(DKFirebase.class)
    public static class ShadowDKFirebase {
        @Implementation
        public static void onLoginSuccess(String identifier, String provider, int authenticationMethod, String displayName, String email, String photoURL) {
            calls.add("success " + identifier + " " + provider + " " + authenticationMethod + " " + displayName + " " + email + " " + photoURL);
        }

        @Implementation
        public static void onLoginError(Exception e) {
            // A null exception is recorded as "error null".
            calls.add("error " + (e == null ? null : e.getMessage()));
        }

        @Implementation
        public static void onLoginCancelled() {
            calls.add("cancelled");
        }
    }

    /** A signed-in user whose provider data lists the given provider ids. */
    static FirebaseUser user(String uid, String... providerIds) {
        // Each listed id becomes one provider entry with the same uid, so user("u1", "firebase",
        // "google.com") has two entries.
        List<UserInfo> providers = new ArrayList<>();
        for (String id : providerIds) {
            providers.add(new TestUser(uid, id, null));
        }
        return new TestUser(uid, "firebase", providers);
    }

    /**
     * Only the overridden getters are given; the display name is always "Ann" and the photo URL
     * null.
     */
    static class TestUser extends FirebaseUser {
        final String uid;
        final String providerId;
        final List<UserInfo> providers;

        TestUser(String uid, String providerId, List<UserInfo> providers) {
            this.uid = uid;
            this.providerId = providerId;
            this.providers = providers;
        }

        @Override public List<? extends UserInfo> getProviderData() { return providers; }
        @Override public String getUid() { return uid; }
        @Override public String getProviderId() { return providerId; }
        @Override public String getDisplayName() { return "Ann"; }
        @Override public Uri getPhotoUrl() { return null; }
    }

    @After
    public void tearDown() {
        FirebaseAuth.credentialSignInUser = null;
        FirebaseAuth.setCurrentUserForTesting(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInScreenResultsAnalyticsAndCrashlyticsKeys() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        calls.clear();

        DKFirebase.login();
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        // 300 is the request code the sign-in screen is started with.
        assertEquals(300, screen.requestCode);
        assertEquals(List.of("google.com", "facebook.com", "apple.com"), screen.intent.getStringArrayListExtra("providers"));
        FirebaseAuth.setCurrentUserForTesting(user("u1", "firebase", "google.com"));
        // The current user is set before the result arrives, because the success record carries
        // its uid.
        shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER_TYPE, "google.com"));
        idle();

        DKFirebase.logout();
        DKFirebase.login();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        DKFirebase.login();
        // A canceled result with no data is a cancel, while one with an error extra becomes an
        // error carrying the exception's message.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(IdpResponse.EXTRA_ERROR, new FirebaseUiException(7, "no network")));
        idle();
        // Success from the screen carries method 0 and null name, email and photo, even though
        // TestUser reports a display name.
        assertEquals(List.of("success u1 google.com 0 null null null", "cancelled", "error no network"), calls);

        FirebaseAnalytics.EVENTS.clear();
        DKFirebase.logAnalyticsEvent("chapter_read", 3, Map.of("value", "x", "book", "b1"));
        DKFirebase.logAnalyticsEvent("spent", 2.5f, Map.of());
        Map.Entry<String, Bundle> first = FirebaseAnalytics.EVENTS.get(0);
        assertEquals("chapter_read", first.getKey());
        // The numeric value wins over the map's own "value" entry ("x") and is stored as the
        // string "3".
        assertEquals("3", first.getValue().getString("value"));
        assertEquals("b1", first.getValue().getString("book"));
        // A float value is stored as its decimal string.
        assertEquals("2.5", FirebaseAnalytics.EVENTS.get(1).getValue().getString("value"));

        DKFirebase.setCustomKey("chapter", "7");
        DKFirebase.setUserIdentifier("player-1");
        DKFirebase.recordError("bad save");
        assertEquals("7", FirebaseCrashlytics.CUSTOM_KEYS.get("chapter"));
        assertEquals("player-1", FirebaseCrashlytics.userId);
        List<Throwable> recorded = FirebaseCrashlytics.RECORDED_EXCEPTIONS;
        // recordError is checked through the message of the last recorded exception.
        assertEquals("bad save", recorded.get(recorded.size() - 1).getMessage());
    }

    @Test
    public void onlyAUserWithExactlyOneSignInProviderLogsIn() {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        calls.clear();

        // One provider besides "firebase" signs in with method 2, the display name, and empty
        // email and photo strings.
        FirebaseAuth.credentialSignInUser = user("u2", "firebase", "facebook.com");
        DKFirebase.login("fb-token");
        idle();
        // Two providers besides "firebase" give the generic error.
        FirebaseAuth.credentialSignInUser = user("u3", "firebase", "facebook.com", "google.com");
        DKFirebase.login("fb-token");
        idle();
        // With no credential user, the sign-in is reported as not available.
        FirebaseAuth.credentialSignInUser = null;
        DKFirebase.login("fb-token");
        idle();
        FirebaseAuth.setCurrentUserForTesting(user("u4", "firebase", "apple.com"));
        DKFirebase.login();
        idle();
        // A user whose only provider is "firebase" gives an error ending in 1.
        FirebaseAuth.setCurrentUserForTesting(user("u5", "firebase"));
        DKFirebase.login();
        idle();

        assertEquals(List.of(
                "success u2 facebook.com 2 Ann  ",
                "error Something went wrong with Firebase.",
                "error Firebase sign-in is not available",
                "success u4 apple.com 0 null null null",
                "error Something went wrong with that user's firebase account: 1"), calls);
        // The failed logins leave no signed-in user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
