/*
 * Bridges Firebase sign-in, Crashlytics and Analytics to native code through static methods.
 * login(accessToken) trades a Facebook token for a Firebase credential. login() either reuses the
 * current Firebase user or launches the FirebaseUI sign-in screen, and OnActivityResult handles
 * that screen's result. Sign-in outcomes are reported asynchronously through onLoginSuccess,
 * onLoginError or onLoginCancelled. setActivity must run before login() or any analytics call,
 * since both read g_activity.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdero.choices.R;
import com.evdero.choices.RequestCodes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DKFirebase
{
    /**
     * Holds whatever activity was last passed to setActivity; login() starts the sign-in screen
     * from it and the analytics methods use it as their context.
     */
    public static Activity g_activity;

    public static void setActivity(Activity activity)
    {
        g_activity = activity;
    }

    /**
     * The authentication method differs by path: login(accessToken) passes 2, while
     * CompleteLoginWithUser passes 0 with null name, email and photo.
     */
    public static native void onLoginSuccess(String identifier, String provider, int authenticationMethod, String displayName, String email, String photoURL);

    public static native void onLoginError(Exception e);

    private static native void onLoginCancelled();

    /**
     * Returns at once; the listener runs later, once Firebase finishes the sign-in.
     */
    public static void login(String accessToken)
    {
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(task ->
        {
            if (task.isSuccessful())
            {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                UserInfo provider;
                // Exactly two entries are expected: the firebase entry plus one sign-in provider.
                // For example, [firebase, facebook.com] yields facebook.com, while one or three
                // entries give an error. On success the email is sent as "" and a missing photo
                // URL becomes "".
                if (user.getProviderData().size() == 2)
                    provider = user.getProviderData()
                            .stream()
                            .filter(p -> !p.getProviderId().equals(FirebaseAuthProvider.PROVIDER_ID))
                            .findFirst()
                            .orElse(null);
                else
                    provider = null;

                if (provider != null)
                    onLoginSuccess(user.getUid(), provider.getProviderId(), 2, user.getDisplayName(), "", user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
                else
                    onLoginError(new Exception("Something went wrong with Firebase."));
            }
            else
            {
                // A failed task without an exception still reports an error, passing null to
                // native code.
                Exception e = task.getException();

                if (e == null)
                    onLoginError(null);
                else
                    onLoginError(e);
            }
        });
    }

    /**
     * A user who is already signed in skips the UI entirely; otherwise the Google, Facebook and
     * Apple picker is shown, and its result arrives later in OnActivityResult.
     */
    public static void login()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null)
        {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.FacebookBuilder().build(),
                    new AuthUI.IdpConfig.AppleBuilder().build());

            Intent intent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTheme(R.style.Choices_Firebase_UI_Theme)
                    .setIsSmartLockEnabled(false, true)
                    .setAlwaysShowSignInMethodScreen(true)
                    .build();

            // The request code must match the check in OnActivityResult, or the result is ignored.
            g_activity.startActivityForResult(intent, RequestCodes.FIREBASE_LOGIN_REQUEST);
        }
        else
        {
            // A valid account lists the firebase entry plus exactly one sign-in provider
            UserInfo provider;
            if (user.getProviderData().size() == 2)
                provider = user.getProviderData()
                        .stream()
                        .filter(p -> !p.getProviderId().equals(FirebaseAuthProvider.PROVIDER_ID))
                        .findFirst()
                        .orElse(null);
            else
                provider = null;

            if (provider != null)
            {
                DKFirebase.CompleteLoginWithUser(user, provider.getProviderId(), null);
            }
            else
            {
                // Signing out first means the next login() call shows the sign-in screen instead
                // of meeting the same malformed user again.
                FirebaseAuth.getInstance().signOut();

                // The provider count is appended, so an account with three entries reports
                // "...account: 3".
                String code = "Something went wrong with that user's firebase account: " + user.getProviderData().size();
                DKFirebase.onLoginError(new Exception(code));
            }
        }
    }

    public static void logout()
    {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * On Activity.RESULT_OK the signed-in user is completed. Otherwise a missing response means the user backed out, and a
     * response carries the error of a failed sign-in (FirebaseUI returns RESULT_CANCELED for both).
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RequestCodes.FIREBASE_LOGIN_REQUEST)
        {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == Activity.RESULT_OK)
            {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                // The provider id comes from the FirebaseUI response rather than from the user's
                // provider data, so no two-entry check applies here.
                DKFirebase.CompleteLoginWithUser(user, response.getProviderType(), response.getIdpToken());
            }
            else if (response == null)
            {
                DKFirebase.onLoginCancelled();
            }
            else
            {
                Exception exception = response.getError();
                DKFirebase.onLoginError(exception);
            }
        }
    }

    /**
     * Success is reported only after an ID token is obtained; with forceRefresh false, Firebase
     * may return a cached, unexpired token. Only the uid and provider reach native code, and the
     * token argument is not read.
     */
    public static void CompleteLoginWithUser(FirebaseUser user, String provider, String token)
    {
        user.getIdToken(false).addOnCompleteListener(task -> {

            if (task.isSuccessful())
            {
                DKFirebase.onLoginSuccess(user.getUid(), provider, 0, null, null, null);
            }
            else
            {
                Exception exception = task.getException();
                DKFirebase.onLoginError(exception);
            }
        });
    }

    /**
     * The message is wrapped in a new Exception so Crashlytics records it as a non-fatal report.
     */
    public static void recordError(@NonNull String message)
    {
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    public static void log(@NonNull String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setCustomKey(@NonNull String key, @NonNull String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserIdentifier(@NonNull String userIdentifier)
    {
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }

    /**
     * Every entry is copied as a string extra; dict must be non-null, since its size is read
     * first.
     */
    public static Bundle makeBundle(Map<String, String> dict)
    {
        Bundle extras = new Bundle(dict.size());
        for (Map.Entry<String, String> entry : dict.entrySet())
            extras.putString(entry.getKey(), entry.getValue());
        return extras;
    }

    public static void logAnalyticsEvent(@NonNull String name, Map<String, String> dict)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(g_activity);
        Bundle bundle = makeBundle(dict);

        firebaseAnalytics.logEvent(name, bundle);
    }

    public static void logAnalyticsEvent(@NonNull String name, float value, Map<String, String> dict)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(g_activity);
        Bundle bundle = makeBundle(dict);

        // Put after makeBundle, so it replaces any entry from dict with the same key; 2.5f is
        // stored as the string "2.5".
        bundle.putString(FirebaseAnalytics.Param.VALUE, "" + value);

        firebaseAnalytics.logEvent(name, bundle);
    }

    public static void logAnalyticsEvent(@NonNull String name, int value, Map<String, String> dict)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(g_activity);
        Bundle bundle = makeBundle(dict);

        // Stored as text as well, so 3 becomes "3", matching the float overload.
        bundle.putString(FirebaseAnalytics.Param.VALUE, "" + value);

        firebaseAnalytics.logEvent(name, bundle);
    }
}
