package com.lanlevel.nxsignal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what NxSignal.start was given (the API key and options, read by the adapters from their
 * own threads) and follows the app's activities: when the activity in front stops and an activity
 * resumes later, the app has come back to the foreground, and with automatic launch tracking on
 * that is reported as a "launch" event of type RESUME.
 */
public class NxActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "NxActivityManager";
    private static NxActivityManager sharedInstance;

    private volatile String apiKey;
    private volatile NxSignalOptions options;
    private Activity currentActivity;
    private boolean inBackground = false;

    public static synchronized NxActivityManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxActivityManager();
        }
        return sharedInstance;
    }

    private NxActivityManager() {
    }

    void setup(Activity activity, String apiKey, NxSignalOptions options) {
        this.apiKey = apiKey;
        this.options = options;
        this.currentActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public String getApiKey() {
        return apiKey;
    }

    public NxSignalOptions getOptions() {
        return options;
    }

    public synchronized void onResumeUpdate(Activity activity) {
        currentActivity = activity;
        if (inBackground) {
            inBackground = false;
            NxLogger.verbose(TAG, "[onResumeUpdate] App came back to the foreground.");
            if (options != null && options.isAutoTrackLaunchEvents()) {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("launch_type", NxLaunchType.RESUME.toString());
                NxSignal.reportCustomEvent("launch", eventParameters, null);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onResumeUpdate(activity);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (activity == currentActivity) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
