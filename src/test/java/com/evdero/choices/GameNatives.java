/*
 * Robolectric shadows replace native methods of several app classes. Each @Implementation appends
 * a text record of its arguments to one shared static list, so a test can check the exact order of
 * what reached the game across classes. The deep-link readiness answer comes from a static flag
 * the test sets. The movie player the app registers is kept for the test to drive. All of this
 * state is static and shared by every test that uses these shadows, so reset runs before a test
 * starts recording.
 */
package com.evdero.choices;

import com.evdero.darthkitty.DKDialogHelper;
import com.evdero.darthkitty.DKIronSource;
import com.evdero.darthkitty.DKLocalNotifications;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadows of the natives, recording what the app hands to the native game, and the game's
 * readiness for deep links. Tests list the shadows they need in @Config(shadows = ...).
 */
public final class GameNatives {
    /**
     * Every record starts with the native's short name followed by a space, and of() depends on
     * that separator.
     */
    public static final List<String> calls = new ArrayList<>();
    public static boolean readyForDeepLinks;
    public static MoviePlayer moviePlayer;

    public static void reset() {
        // Returns the shared state to an empty list, false readiness and no player, so records or
        // a player from earlier work do not show up in the next assertions.
        calls.clear();
        readyForDeepLinks = false;
        moviePlayer = null;
    }

    /** The recorded calls that start with the given native's name. */
    public static List<String> of(String name) {
        // Matching the name plus a space selects only that native's records, not those of another
        // native whose name merely begins the same way. The records for natives without arguments
        // end in a trailing space so they match too.
        return calls.stream().filter(c -> c.startsWith(name + " ")).collect(Collectors.toList());
    }

    @Implements(AppNativeCalls.class)
    public static class App {
        @Implementation
        public static void AppNativeCallsReportError(String file, int line, String msg) {
            calls.add("ReportError " + file + " " + line + " " + msg);
        }

        @Implementation
        public static boolean AppNativeCallsIsReadyToHandleDeepLinking() {
            // Answers with whatever the test set, which is false after reset.
            return readyForDeepLinks;
        }

        @Implementation
        public static void AppNativeCallsNotifyDeepLink(String url, String[] keys, String[] values) {
            // Arrays.toString renders each array as "[a, b]", or as "null" for a null array.
            calls.add("NotifyDeepLink " + url + " " + Arrays.toString(keys) + " " + Arrays.toString(values));
        }

        @Implementation
        public static void AppNativeHandleDomEvent(String event) {
            calls.add("DomEvent " + event);
        }

        @Implementation
        public static void AppNativeCallsMoviePlayerInitialized(MoviePlayer player) {
            // Nothing is recorded here; the player is kept so a test can call it directly, as
            // MoviePlayerTest does.
            moviePlayer = player;
        }
    }

    @Implements(DKDialogHelper.class)
    public static class Dialogs {
        @Implementation
        public static void DKDialogHelperOnClick(long ptr, int buttonClicked) {
            calls.add("DialogClick " + ptr + " " + buttonClicked);
        }
    }

    @Implements(DKLocalNotifications.class)
    public static class Notifications {
        @Implementation
        public static void appDelegateNotificationReceived(String[] properties, boolean isLocal) {
            calls.add("NotificationReceived " + Arrays.toString(properties) + " " + isLocal);
        }
    }

    @Implements(SimpleWebViewHelper.class)
    public static class WebViews {
        @Implementation
        public static void nativeOnWebViewClosed() {
            calls.add("WebViewClosed ");
        }
    }

    @Implements(DKIronSource.class)
    public static class IronSource {
        @Implementation
        public static void DKIronSourceOnUnhandledException() {
            calls.add("IronSourceUnhandledException ");
        }
    }
}
