// Stand-in for the Braze SDK's BrazeLogger (CRM service that can't be had here): keeps the log level it is given.
package com.braze.support;

public final class BrazeLogger {
    public static volatile int logLevel = android.util.Log.INFO;

    private BrazeLogger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
