// Stand-in for Firebase Crashlytics (crash reporting service that can't be had here): records what it is given.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    /** Recorded log lines, custom keys and exceptions, for tests to inspect. */
    public static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> CUSTOM_KEYS = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<Throwable> RECORDED_EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());
    public static volatile String userId;
    public static volatile boolean collectionEnabled = true;
    /** Test hook: what didCrashOnPreviousExecution answers. */
    public static volatile boolean crashedOnPreviousExecution = false;

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        LOGS.add(message);
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            RECORDED_EXCEPTIONS.add(throwable);
        }
    }

    public void setCustomKey(String key, String value) {
        if (key != null) {
            CUSTOM_KEYS.put(key, value);
        }
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    /**
     * This stub only stores the flag, and log, recordException and the setters record their input
     * whatever it is. Firebase Crashlytics does not send reports while collection is disabled.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean didCrashOnPreviousExecution() {
        return crashedOnPreviousExecution;
    }
}
