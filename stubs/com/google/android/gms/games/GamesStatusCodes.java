// Stand-in for Google Play Games' status codes (games service that can't be had here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }

    public static String getStatusString(int statusCode) {
        return statusCode == STATUS_OK ? "STATUS_OK" : CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
