package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that builds NxEvents. Call setup() before createEvent(), because
 * isOnline() reads the activity.
 */
public class NxEventManager {

    private final static String TAG = "NxEventManager";
    private final static int EVENT_PRIORITY_DEFAULT = 1;
    /**
     * Despite the name, this is in seconds: 5 * 60 = 300. It is compared against differences of
     * second-based timestamps.
     */
    private final static long IDLE_TIME_FOR_SESSION_ID_CHANGE_MINUTES = 5L * 60; // In seconds
    private static NxEventManager sharedInstance;
    /**
     * The previous raw value in milliseconds, used by getTimestamp() to keep consecutive values
     * from repeating.
     */
    private double lastTimeStamp = 0;

    private Activity mainActivity;

    public static synchronized NxEventManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxEventManager();
        }
        return sharedInstance;
    }

    /**
     * NxEventManager - Default constructor
     */
    private NxEventManager() {
    }

    public void setup(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Returns null when the name is null or empty after sanitizing. commonParameters and
     * eventParameters must not be null, because both are iterated or merged.
     */
    public NxEvent createEvent(String eventName,
                               Map<String, Object> commonParameters,
                               Map<String, Object> eventParameters,
                               Map<String, Object> eventExtras) {

        NxLogger.verbose(TAG, "[createEvent] Event name : %s", eventName);

        String sanitizedEventName = sanitizeEventName(eventName);
        // Also catches a name of exactly "_f", which sanitizes to "".
        if (NxUtils.isNullOrEmptyString(sanitizedEventName)){
            NxLogger.error(TAG, "[createEvent] Event name is null or empty! Cannot create the event...");
            return null;
        }

        // Retrieve the session id, the last event timestamp and a new current timestamp
        // If the new timestamp is too far from the last one, we update the session id

        double sessionId = NxSDKGeneratedValues.getInstance().getSessionId();
        double lastEventSentTimestamp = NxSDKGeneratedValues.getInstance().getLastEventSentTimestamp();
        double currentEventTimestamp = getTimestamp();
        double timeSinceLastEvent = currentEventTimestamp - lastEventSentTimestamp;

        // A new session starts when more than 300 s have passed since the last event. The new
        // session id is the current timestamp. On first use, the stored last timestamp is 0, so
        // the first event always starts a new session.
        if (timeSinceLastEvent > IDLE_TIME_FOR_SESSION_ID_CHANGE_MINUTES) {
            NxLogger.verbose(TAG, "[createEvent] 5 minutes have passed, updating session id.");
            sessionId = currentEventTimestamp;
            NxSDKGeneratedValues.getInstance().storeSessionId(sessionId);
        }

        // Later puts overwrite earlier ones. The order is: runtime values, then fixed keys, then
        // commonParameters, then event parameters. So the caller's maps can override event_name,
        // session_id, app_ts and batch_offline.
        Map<String, Object> allParameters = new HashMap<>();

        // 1. Add runtime parameters
        allParameters.putAll(NxSDKGeneratedValues.getInstance().getParameters());

        // 2. Add common parameters
        allParameters.put("event_name", sanitizedEventName);
        allParameters.put("session_id", sessionId);
        allParameters.put("app_ts", currentEventTimestamp);
        allParameters.put("batch_offline", !isOnline()); // We retrieve the current application status (online/offline) to determine if the event SHOULD be batched or not
        allParameters.putAll(commonParameters);

        // 3. Add event-specific parameters
        for (Map.Entry<String, Object> parameter : eventParameters.entrySet()) {
            Object value = parameter.getValue();
            String parameterName = parameter.getKey();
            // Null values are skipped rather than stored, so a null never replaces a value set in
            // an earlier step.
            if (value == null) {
                NxLogger.warn(TAG, "[createEvent] The value for the event specific parameter %s is null, and the parameter will be ignored.", parameter.getKey());
            } else {
                allParameters.put(parameterName, value);
                NxLogger.verbose(TAG, "[createEvent] Event specific parameter %s added. Value is %s.", parameterName, parameter.getValue().toString());
            }
        }


        // 4. Add additional parameters
        allParameters.put("event_id", NxUtils.generateUUID());

        // 5. Create the NxEvent
        NxEvent event = new NxEvent(sanitizedEventName,
                EVENT_PRIORITY_DEFAULT,
                allParameters,
                eventExtras);

        // Stored only after the event is built, so a call that returns null early does not extend
        // the session.
        NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(currentEventTimestamp);

        return event;
    }

    /**
     * Returns a Unix time stamp in seconds, moved to one millisecond after the previous one when it is not later.
     *
     * @return A Unix time stamp in seconds
     */
    private double getTimestamp() {
        // Example: 12345 ms gives 12.345 s. If the next call reads 12345 ms again, it becomes
        // 12346 ms and gives 12.346 s, so app_ts stays distinct within this instance.
        double timestamp = (double) System.currentTimeMillis();
        if (timestamp <= lastTimeStamp) {
            timestamp = lastTimeStamp + 1.0;
        }
        lastTimeStamp = timestamp;
        return timestamp / 1000.0;
    }

    /**
     * Checks whether the device currently has a connected network.
     *
     * @return true if an active network is connected
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isOnline = false;
        if (activeNetworkInfo != null) {
            isOnline = activeNetworkInfo.isConnected();
        }

        return isOnline;
    }

    /**
     * Strips one trailing "_f". For example, "buy_f" becomes "buy" and "a_f_f" becomes "a_f". Null
     * passes through as null.
     */
    private String sanitizeEventName(String eventName) {

        String sanitizedEventName = eventName;
        if(eventName == null){
            return null;
        }
        // Don't allow event names ending in _f to pass through.
        if (eventName.endsWith("_f")) {
            sanitizedEventName = eventName.substring(0, eventName.length() - 2);
            NxLogger.warn(TAG, "[sanitizeEventName] Event name has been sanitized : %s -> %s", eventName, sanitizedEventName);

        }
        return sanitizedEventName;
    }
}
