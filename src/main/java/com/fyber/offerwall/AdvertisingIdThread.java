/*
 * Named background thread that runs HostInfo.fetchAdvertisingId with the stored Context; HostInfo
 * starts it when built on the main looper so that lookup does not block the main thread.
 */
package com.fyber.offerwall;

import android.content.Context;

// Fetches the advertising ID off the main thread.
public final class AdvertisingIdThread extends Thread {
    public final HostInfo host;
    public final Context context;

    public AdvertisingIdThread(final HostInfo host, final Context context) {
        super("AdvertisingIdRetriever");
        this.host = host;
        this.context = context;
    }

    @Override
    public final void run() {
        this.host.fetchAdvertisingId(this.context);
    }
}
