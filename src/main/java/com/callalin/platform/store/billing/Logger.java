/*
 * Routes billing log messages to android.util.Log and to registered listeners, but only while the
 * static debug flag is on. A lazily created singleton owns the listener list. Each of v, d, w and
 * e writes to the platform log and then hands every listener one line made of a level letter, a
 * slash, the tag, a colon and the message, so d("Order", "x") yields "D/Order: x".
 */
package com.callalin.platform.store.billing;

import java.util.ArrayList;

public class Logger {
    private static Logger logger = null;
    private static boolean debugEnabled = false;
    private ArrayList<LogListener> logListeners;

    /**
     * Synchronized so that concurrent first calls create a single instance, and the listener list
     * is built together with that instance.
     */
    public static synchronized Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
            logger.logListeners = new ArrayList<LogListener>();
        }

        return logger;
    }

    /**
     * There is no duplicate check, so a listener added twice receives each message twice, and
     * remove drops only one of the copies.
     */
    public static void addLogListener(LogListener logListener) {
        getLogger().logListeners.add(logListener);
    }

    public static void removeLogListener(LogListener logListener) {
        getLogger().logListeners.remove(logListener);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Verbose messages go to the platform log at debug level, but listeners see the V/ prefix.
     */
    public static void v(String tag, String message) {
        if (isDebugEnabled()) {
            android.util.Log.d(tag, message);

            if (getLogger().logListeners != null && !getLogger().logListeners.isEmpty()) {
                for (LogListener logListener : getLogger().logListeners) {
                    logListener.onLog("V/" + tag + ": " + message);
                }
            }
        }
    }

    public static void d(String tag, String message) {
        if (isDebugEnabled()) {
            android.util.Log.d(tag, message);

            if (getLogger().logListeners != null && !getLogger().logListeners.isEmpty()) {
                for (LogListener logListener : getLogger().logListeners) {
                    logListener.onLog("D/" + tag + ": " + message);
                }
            }
        }
    }

    public static void w(String tag, String message) {
        if (isDebugEnabled()) {
            android.util.Log.w(tag, message);

            if (getLogger().logListeners != null && !getLogger().logListeners.isEmpty()) {
                for (LogListener logListener : getLogger().logListeners) {
                    logListener.onLog("W/" + tag + ": " + message);
                }
            }
        }
    }

    public static void e(String tag, String message) {
        if (isDebugEnabled()) {
            android.util.Log.e(tag, message);

            if (getLogger().logListeners != null && !getLogger().logListeners.isEmpty()) {
                for (LogListener logListener : getLogger().logListeners) {
                    logListener.onLog("E/" + tag + ": " + message);
                }
            }
        }
    }
}
