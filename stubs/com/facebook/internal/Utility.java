// Stand-in for the Facebook SDK's internal argument checks (SDK that can't be had here).
package com.facebook.internal;

public final class Utility {
    private Utility() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
