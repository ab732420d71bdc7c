/*
 * Keeps one process-wide table mapping request codes to callbacks that wait for an activity
 * result. A callback is registered under a code, and onActivityResult later looks that code up and
 * hands the result over.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

public class NPActivityResultManager {
    private static volatile NPActivityResultManager instance = null;
    private Map<Integer, ActivityResultCallback> activityResultCallbacks = new HashMap<Integer, ActivityResultCallback>();

    private NPActivityResultManager() {
    }

    public static NPActivityResultManager getInstance() {
        // Double-checked locking. The outer check avoids the lock once the instance is built, the
        // inner one stops two racing threads from both creating it, and volatile publishes the
        // finished object.
        if (instance == null) {
            synchronized (NPActivityResultManager.class) {
                if (instance == null) {
                    instance = new NPActivityResultManager();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance builds a fresh manager, so callbacks still registered here are lost.
     */
    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        // Registering again under the same code replaces the earlier callback.
        activityResultCallbacks.put(requestCode, callback);
    }

    /**
     * A callback fires at most once: it is removed before it runs, so one that re-registers the
     * same code from inside onActivityResult stays registered. Codes without a callback are only
     * logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
        NXLog.debug("onActivityResult requestCode :" + requestCode + "  callback :" + callback);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
