// Stand-in for the Helpshift SDK's logger (support SDK that can't be had here): writes to android.util.Log.
package com.helpshift.log;

import android.util.Log;

public final class HSLogger {
    private HSLogger() {
    }

    // The project calls the debug form with the throwable first (it may be null).
    public static void d(Throwable throwable, String tag, String message) {
        Log.d(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
