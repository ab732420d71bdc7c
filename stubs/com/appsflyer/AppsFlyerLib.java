// Stand-in for the AppsFlyer attribution SDK (not available here): records what it is given.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    /** Test hooks: init/start state, the customer user id, and logged events in order. */
    public String devKey = null;
    public AppsFlyerConversionListener conversionListener = null;
    public boolean initialized = false;
    public boolean started = false;
    public String customerUserId = null;
    public final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private String appsFlyerUid = null;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        this.initialized = true;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    /** A per-install id; here it lives for the process. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
        }
        return appsFlyerUid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName, eventValues));
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** One logEvent call, with a copy of its values. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
        }
    }
}
