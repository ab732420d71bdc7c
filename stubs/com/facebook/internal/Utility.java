// Stand-in for the Facebook SDK's internal argument and URL checks (SDK that can't be had here).
package com.facebook.internal;

import android.net.Uri;

public final class Utility {
    private Utility() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static boolean isWebUri(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }
}
