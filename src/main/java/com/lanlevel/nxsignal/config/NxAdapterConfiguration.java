package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for obtaining all the adapter-specific configurations, i.e., data within the 'adapters'
 * tag in the configuration file. An array of NxAdapterConfiguration objects represents all of the 'adapters'
 * that the NxSDK will communicate with.
 */
public class NxAdapterConfiguration {
    private static final String TAG = "NxAdapterConfiguration";

    // adapter-specific config values
    private String adapterIdentifier;
    private boolean enabled;
    private String loggingLevel;

    // ad hoc adapter-specific data
    private Map<String, Object> configurationData;

    // event name -> parameter name -> column spec
    private Map <String, Map<String, NxAdapterColumnSpec>> supportedEvents;

    // parsing errors; the configuration is valid only while this is empty
    private ArrayList configErrors;


    /**
     * Every collection is created before parsing, so the getters never return null maps. The first
     * bad or missing entry ends parsing, leaves later fields at their defaults and is recorded in
     * configErrors.
     */
    public NxAdapterConfiguration(JSONObject config) {
        configErrors = new ArrayList();
        configurationData = new HashMap<>();
        supportedEvents = new HashMap<>();
        try {
            // obtain info from configuration file
            adapterIdentifier = config.getString("adapter_identifier");
            enabled = config.getBoolean ("enabled");
            loggingLevel = config.getString ("logging_level");

            if (config.has ("data")) {
                // load ad hoc adapter-specific data into dictionary.

                JSONObject adapterSpecifcData = config.getJSONObject("data");
                Iterator<String> adapterKeys = adapterSpecifcData.keys();
                while (adapterKeys.hasNext()) {
                    String key = adapterKeys.next();
                    // "ios_data" is dropped. Keys inside "android_data" are flattened into the
                    // same map as top-level data keys, so a shared key keeps whichever value is
                    // put last in key iteration order.
                    if (!key.equalsIgnoreCase("ios_data")) {
                        if (key.equalsIgnoreCase("android_data")) {
                            JSONObject androidData = adapterSpecifcData.getJSONObject("android_data");
                            Iterator<String> androidKeys = androidData.keys();
                            while (androidKeys.hasNext()) {
                                String androidKey = androidKeys.next();
                                Object obj = androidData.get(androidKey);
                                configurationData.put(androidKey, obj);
                                // A missing adapter class only logs a warning and does not make
                                // the configuration invalid. A non-string value fails the cast,
                                // which the generic catch records as an error.
                                if (androidKey.equalsIgnoreCase("android_package")) {
                                    if (obj != null) {
                                        try { // see if adapter class is present in the SDK, if not, log a warning
                                            Class.forName((String) obj);
                                        } catch (ClassNotFoundException ex) {
                                            NxLogger.warn(TAG, "[NxAdapterConfiguration] Adapter Class Not Found" +ex.getMessage());
                                        }
                                    }
                                }
                            }

                        } else {
                            configurationData.put(key, adapterSpecifcData.get(key));
                        }
                    }
                }

            }

            if (config.has("events_supported")) {
                JSONObject eventsSupported = config.getJSONObject("events_supported");

                Iterator<String> eventsKeys = eventsSupported.keys();
                while (eventsKeys.hasNext()) {
                    String eventName = eventsKeys.next();
                    JSONObject eventObject = eventsSupported.getJSONObject(eventName);
                    // Each event must have a "parameters" array, or the whole adapter
                    // configuration becomes invalid. If two specs share a parameter name, the
                    // later one replaces the earlier.
                    JSONArray paramArray = eventObject.getJSONArray("parameters");
                    HashMap<String, NxAdapterColumnSpec> paramMap = new HashMap<>();
                    for (int i = 0; i<paramArray.length(); i++) {
                        NxAdapterColumnSpec columnSpec = new NxAdapterColumnSpec(paramArray.getJSONObject(i));
                        paramMap.put(columnSpec.getParameterName(), columnSpec);
                    }
                    supportedEvents.put(eventName, paramMap);
                }
            }
        } catch (JSONException e) {
            configErrors.add(e.getMessage());
            NxLogger.error(TAG, "[" + TAG + "] " + e.getMessage());
        } catch (Exception e) {
            configErrors.add(e.getMessage());
            NxLogger.error(TAG, "[" + TAG + "] " + e.getMessage());
        }
    }

    /**
     * True only if the constructor finished parsing without any exception.
     */
    public boolean isValid() {
        return configErrors.isEmpty();
    }

    public String getAdapterIdentifier() {
        return adapterIdentifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLoggingLevel() {
        return loggingLevel;
    }

    public Map<String, Object> getConfigurationData() {
        return configurationData;
    }
    /**
     * Obtain the number of queued events that triggers a flush.
     * @return the configured threshold, or 20 if it cannot be read
     */
    public int getNumberOfEventsInQueueFlushThreshold() {
        //number_of_events_in_queue_flush_threshold
        int value = 20;
        // The default of 20 applies only when the key is missing or unreadable inside
        // "event_processing_triggers". That object itself must be present in the data.
        JSONObject eventProcessingTriggers = (JSONObject) configurationData.get("event_processing_triggers");
        try {
            value = eventProcessingTriggers.getInt("number_of_events_in_queue_flush_threshold");
        } catch (JSONException exception) {
            NxLogger.error(TAG, "[getNumberOfEventsInQueueFlushThreshold] Error obtaining %s due to %s. Using default value %d", "number_of_events_in_queue_flush_threshold", exception.getMessage(), value);
        }
        return value;
    }
    /**
     * This determines if an event should initiate a batch-send to the collection server.
     * @param event the name of the event.
     * @return  will return true if event is in a list of events that warrant a batch send to the server.
     */

    public boolean isFlushTrigger (String event) {
        JSONObject eventProcessingTriggers = (JSONObject) configurationData.get("event_processing_triggers");
        JSONArray triggerEvents = null;
        List<String> triggerList = null;
        try {
            triggerEvents = eventProcessingTriggers.getJSONArray("trigger_events");
        } catch (JSONException exception) {
            NxLogger.error(TAG, "[isFlushTrigger] Error obtaining %s from JSONObject.", "trigger_events");
        }
        // The set is rebuilt on every call. Matching is exact and case-sensitive, so "Launch" does
        // not match "launch".
        triggerList = NxUtils.convertJSONArrayToList(triggerEvents);

        HashSet<String> triggerSet = new HashSet<> (triggerList);

        return (triggerSet.contains(event));
    }
    /**
     * Obtain the maximum number of events (as a total) that the system is willing to send to the collection server.
     * @return  This will always return a whole number.
     */

    public int getMaxEventsPerBatchSend() {
        // Requires "max_events_per_batch_send" to be present and stored as an Integer, like the 30
        // put by NxConfigurationManager. Otherwise unboxing or the cast throws.
        int maxEventsPerBatchSend = (int) configurationData.get("max_events_per_batch_send");
        return maxEventsPerBatchSend;
    }

    /**
     * Obtain the time until a batch is sent to the server, defaulting to 60.
    */
    public int getTimeTillBatchSendingToServer() {
        // This default matches the value NxConfigurationManager writes, so behaviour is the same
        // whether or not the key is read.
        int value = 60;
        JSONObject eventProcessingTriggers = (JSONObject) configurationData.get("event_processing_triggers");
        try {
            value = eventProcessingTriggers.getInt("time_till_batch_sending_to_server");
        } catch (JSONException exception) {
            NxLogger.error(TAG, "[getTimeTillBatchSendingToServer] Error obtaining %s due to %s Using default value %d", "time_till_batch_sending_to_server", exception.getMessage(), value);
        }
        return value;

    }

    public int getSendCooldown() {
        // Same precondition as the other trigger getters: "event_processing_triggers" must exist,
        // and only a missing or unreadable key falls back to 1.
        int value = 1;
        JSONObject eventProcessingTriggers = (JSONObject) configurationData.get("event_processing_triggers");
        try {
            value = eventProcessingTriggers.getInt("send_cooldown");
        } catch (JSONException exception) {
            NxLogger.error(TAG, "[getSendCooldown] Error obtaining %s due to %s Using default value %d", "send_cooldown", exception.getMessage(), value);
        }
        return value;

    }

    public int getEventStorageLimit() {
        // Same as getMaxEventsPerBatchSend: the key must exist and hold an Integer.
        return (int) configurationData.get("event_storage_limit");

    }

}
