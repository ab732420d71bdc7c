package com.lanlevel.nxsignal;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxErrorHandler;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point. start sets the parts up in the order they depend on each other and starts
 * the nxsignal adapter, which stores each event and sends them in batches to the analytics server.
 * Calls made before a successful start are logged and dropped; a second start is ignored.
 */
public class NxSignal {
    private static final String TAG = "NxSignal";
    /**
     * Manifest meta-data naming the analytics server URL (a base URL ending in "/")
     * that takes the place of the default hosts; without it the defaults stand.
     */
    public static final String SERVER_URL_META_DATA = "NxSignalServerUrl";

    private static final List<NxAdapter> adapters = new ArrayList<>();
    private static volatile Map<String, Object> globalDefaultValues = new HashMap<>();
    private static volatile boolean started = false;

    private NxSignal() {
    }

    public static synchronized void start(Activity activity, String apiKey, NxSignalOptions options) {
        if (started) {
            NxLogger.warn(TAG, "[start] NxSignal is already started.");
            return;
        }
        NxLogger.setLogLevel(options.getLogLevel());
        NxLogger.setOutputToConsole(options.isOutputLoggingToConsole());

        // Storage comes first: NxSDKGeneratedValues reads it when it is first created.
        NxPersistentStorage.getInstance().setup(activity);
        NxStorage.getInstance().setup(activity);
        NxDatabase.getInstance().setup(activity.getApplicationContext());

        Bundle metaData = NxUtils.getMetadata(activity);
        if (options.getServerUrl() == null && metaData != null) {
            options.setServerUrl(metaData.getString(SERVER_URL_META_DATA));
        }
        NxActivityManager.getInstance().setup(activity, apiKey, options);

        NxConfigurationManager configurationManager = NxConfigurationManager.getInstance();
        configurationManager.setup(options);
        if (!configurationManager.isReady()) {
            NxLogger.fatal(TAG, "[start] No valid configuration, NxSignal is not started.");
            return;
        }
        NxErrorHandler.getInstance().setup(options.getEnvironment(), configurationManager.getConfiguration().getAnalyticsConfiguration());
        NxSDKGeneratedValues.getInstance().setup(activity, apiKey, options);
        NxEventManager.getInstance().setup(activity);

        NxAdapter signalAdapter = new NxAdapterSignal();
        signalAdapter.start();
        synchronized (adapters) {
            adapters.add(signalAdapter);
        }
        started = true;
        NxLogger.info(TAG, "[start] NxSignal started.");

        if (options.isAutoTrackLaunchEvents()) {
            Map<String, Object> eventParameters = new HashMap<>();
            eventParameters.put("launch_type", NxLaunchType.COLD_START.toString());
            reportCustomEvent("launch", eventParameters, null);
        }
    }

    /**
     * Builds the event from the SDK's own values, the global default values and the given
     * parameters, and hands it to every running adapter. A trailing "_f" is dropped from the name.
     */
    public static void reportCustomEvent(String eventName, Map<String, Object> parameters, Map<String, Object> extras) {
        if (!started) {
            NxLogger.warn(TAG, "[reportCustomEvent] NxSignal is not started, event %s is dropped.", eventName);
            return;
        }
        NxEvent event = NxEventManager.getInstance().createEvent(eventName, globalDefaultValues,
                parameters != null ? parameters : new HashMap<String, Object>(), extras);
        if (event == null) {
            return;
        }
        synchronized (adapters) {
            for (NxAdapter adapter : adapters) {
                if (adapter.isRunning()) {
                    adapter.sendEvent(event);
                }
            }
        }
    }

    /**
     * Takes only the logging settings of the given options; the environment, ids and
     * configuration given to start stay.
     */
    public static void setOptions(NxSignalOptions options) {
        NxSignalOptions current = NxActivityManager.getInstance().getOptions();
        if (current != null) {
            current.setLogLevel(options.getLogLevel());
            current.setOutputLoggingToConsole(options.isOutputLoggingToConsole());
        }
        NxLogger.setLogLevel(options.getLogLevel());
        NxLogger.setOutputToConsole(options.isOutputLoggingToConsole());
    }

    /**
     * Fields added to every event from now on; the event's own parameters win over them.
     */
    public static void setGlobalDefaultValues(Map<String, Object> values) {
        globalDefaultValues = values != null ? new HashMap<>(values) : new HashMap<String, Object>();
    }

    public static Map<String, Object> getGlobalDefaultValues() {
        return new HashMap<>(globalDefaultValues);
    }

    /**
     * Adds the NPSN to every event and reports a "launch" event of type LOGIN.
     */
    public static void setNPSN(String npsn) {
        if (!started) {
            NxLogger.warn(TAG, "[setNPSN] NxSignal is not started, NPSN is dropped.");
            return;
        }
        NxSDKGeneratedValues.getInstance().storeNPSN(npsn);
    }

    /**
     * The SDK's own event fields and the current session id as JSON, for the account SDK's login
     * requests; null before start.
     */
    public static String getJsonClientMetadata() {
        if (!started) {
            return null;
        }
        JSONObject metadata = new JSONObject(NxSDKGeneratedValues.getInstance().getParameters());
        try {
            metadata.put("session_id", NxSDKGeneratedValues.getInstance().getSessionId());
        } catch (JSONException e) {
            NxLogger.error(TAG, "[getJsonClientMetadata] " + e.getMessage());
        }
        return metadata.toString();
    }

    public static void sendAdjustEventWithCallbackValues(String eventToken, Map<String, Object> callbackValues) {
        AdjustEvent event = new AdjustEvent(eventToken);
        for (Map.Entry<String, Object> value : callbackValues.entrySet()) {
            event.addCallbackParameter(value.getKey(), String.valueOf(value.getValue()));
        }
        Adjust.trackEvent(event);
    }
}
