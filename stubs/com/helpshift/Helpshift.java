// Stand-in for the Helpshift SDK (support SDK that can't be had here): records install, screens, breadcrumbs, pushes
// and the push token, shows nothing; each push is one unread message until a conversation is shown.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.helpshift.core.HSContext;
import com.helpshift.log.HSLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Helpshift {
    // What install was given (null until then).
    public static volatile String installPlatformId;
    public static volatile String installDomain;
    public static volatile Map<String, Object> installConfig;

    // Every show/breadcrumb/push/token call made after install, oldest first.
    public static final List<Call> calls = new CopyOnWriteArrayList<Call>();

    // How many times the unread count was asked for (the app polls it on a timer).
    public static final AtomicInteger unreadCountRequests = new AtomicInteger();

    // Unread agent messages: one per push handled, cleared when a conversation is shown.
    public static final AtomicInteger unreadMessageCount = new AtomicInteger();

    // The last push token registered (null until then).
    public static volatile String pushToken;

    private static volatile HelpshiftEventsListener eventsListener;

    private Helpshift() {
    }

    public static synchronized void install(Application application, String platformId, String domain,
            Map<String, Object> config) throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOSVersionException("Helpshift needs Android 5.0 or newer");
        }
        if (HSContext.verifyInstall()) {
            return;
        }
        installPlatformId = platformId;
        installDomain = domain;
        installConfig = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
        HSContext.instance = new HSContext();
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        if (record("showConversation", null, config)) {
            unreadMessageCount.set(0);
        }
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        record("showFAQs", null, config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        record("showFAQSection", sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        record("showSingleFAQ", publishId, config);
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        record("leaveBreadCrumb", breadCrumb, null);
    }

    public static void registerPushToken(String token) {
        if (record("registerPushToken", token, null)) {
            pushToken = token;
        }
    }

    public static void handlePush(Map<String, String> data) {
        if (record("handlePush", null, data == null ? null : new HashMap<String, Object>(data))) {
            unreadMessageCount.incrementAndGet();
        }
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        eventsListener = listener;
    }

    // The answer goes to the events listener on Helpshift's serial thread.
    public static void requestUnreadMessageCount(final boolean shouldFetchFromServer) {
        HSContext context = HSContext.instance;
        if (context == null) {
            return;
        }
        unreadCountRequests.incrementAndGet();
        final HelpshiftEventsListener listener = eventsListener;
        if (listener == null) {
            return;
        }
        context.hsThreadingService.runSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(HelpshiftEvent.DATA_MESSAGE_COUNT, unreadMessageCount.get());
                data.put(HelpshiftEvent.DATA_MESSAGE_COUNT_FROM_CACHE, !shouldFetchFromServer);
                listener.onEventOccurred(HelpshiftEvent.RECEIVED_UNREAD_MESSAGE_COUNT, data);
            }
        });
    }

    /** Test hook only: the user leaves Helpshift's screens; the session-ended event goes to the listener on the serial thread. */
    public static void endSessionForTesting() {
        HSContext context = HSContext.instance;
        final HelpshiftEventsListener listener = eventsListener;
        if (context == null || listener == null) {
            return;
        }
        context.hsThreadingService.runSerial(new Runnable() {
            @Override
            public void run() {
                listener.onEventOccurred(HelpshiftEvent.SDK_SESSION_ENDED, new HashMap<String, Object>());
            }
        });
    }

    private static boolean record(String method, String argument, Map<String, Object> config) {
        if (!HSContext.verifyInstall()) {
            HSLogger.e("Helpshift", method + " called before install", null);
            return false;
        }
        calls.add(new Call(method, argument, config == null ? null : new HashMap<String, Object>(config)));
        return true;
    }

    public static final class Call {
        public final String method;
        public final String argument;
        public final Map<String, Object> config;

        Call(String method, String argument, Map<String, Object> config) {
            this.method = method;
            this.argument = argument;
            this.config = config;
        }

        @Override
        public String toString() {
            return method + "(" + (argument != null ? argument : "") + ") " + config;
        }
    }
}
