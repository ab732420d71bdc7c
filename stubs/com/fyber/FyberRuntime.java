// Stand-in for the offer-wall SDK's runtime: the main-thread Handler its callbacks are posted on.
package com.fyber;

import android.os.Handler;
import android.os.Looper;

public final class FyberRuntime {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FyberRuntime() {
    }
}
