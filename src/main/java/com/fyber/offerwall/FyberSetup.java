package com.fyber.offerwall;

import android.content.Context;

/**
 * One-time set-up before the host facts are read: keeps the application context.
 */
public final class FyberSetup {
    public static Context appContext;

    public static void initialize(final Context context) {
        appContext = context.getApplicationContext();
    }
}
