// Stand-in for the Braze SDK's activity lifecycle listener (CRM service that can't be had here): only counts callbacks.
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    public static final AtomicInteger created = new AtomicInteger();
    public static final AtomicInteger started = new AtomicInteger();
    public static final AtomicInteger resumed = new AtomicInteger();
    public static final AtomicInteger paused = new AtomicInteger();
    public static final AtomicInteger stopped = new AtomicInteger();
    public static final AtomicInteger savedInstanceState = new AtomicInteger();
    public static final AtomicInteger destroyed = new AtomicInteger();

    public BrazeActivityLifecycleCallbackListener() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) {
        created.incrementAndGet();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each callback here only bumps its counter, unlike the Braze SDK's listener, which opens
        // a session when an activity starts and closes it when the activity stops.
        started.incrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused.incrementAndGet();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped.incrementAndGet();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        savedInstanceState.incrementAndGet();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyed.incrementAndGet();
    }
}
