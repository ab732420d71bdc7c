// Stand-in for the Helpshift SDK's HSContext (support SDK that can't be had here): exists once Helpshift is installed.
package com.helpshift.core;

import com.helpshift.concurrency.HSThreadingService;

public final class HSContext {
    // Null until Helpshift.install succeeds.
    public static volatile HSContext instance;

    public final HSThreadingService hsThreadingService = new HSThreadingService();

    public HSContext() {
    }

    public static boolean verifyInstall() {
        return instance != null;
    }
}
