package com.fyber.offerwall;

import android.content.Context;

/**
 * Small helpers merged into one class: the offer-wall SDK's GDPR consent setter and an
 * empty-text check.
 */
public final class u {
    /**
     * Stores the consent (1 given, 0 not given) in the SDK's preferences.
     */
    public static void setGdprConsent(final int consent, final Context context) {
        context.getSharedPreferences("FyberPreferences", Context.MODE_PRIVATE).edit().putInt("gdpr_privacy_consent", consent).apply();
    }

    /**
     * True for null and for text that is only whitespace.
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.trim().length() == 0;
    }
}
