// Stand-in for the offer-wall SDK's string helpers.
package com.fyber.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean notNullNorEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean nullOrEmpty(String s) {
        return !notNullNorEmpty(s);
    }
}
