// Stand-in for the LEGO ID SDK's global settings (SDK that can't be had here).
package com.lego.android.sdk.core;

public final class CoreSettings {
    public static String EXPERIENCE;
    public static int TIME_OUT_CONNECTION;
    public static int TIME_OUT_SOCKET;

    private CoreSettings() {
    }
}
