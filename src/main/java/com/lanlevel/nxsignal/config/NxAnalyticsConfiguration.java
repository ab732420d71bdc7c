package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for obtaining all the global configurations, i.e., data outside of the 'adapters'
 * tag in the configuration file.
 */
public class NxAnalyticsConfiguration {
    private static final String TAG = "NxAnalyticsConfiguration";
    private Map<String, Object> config;
    private Map<String, Object> apiServerURLs;
    private List<String> configErrors;


    /**
     * Parsing stops at the first missing or mistyped key. Keys read before that stay in config,
     * but isValid() reports false.
     */
    public NxAnalyticsConfiguration(JSONObject json) {
        config = new HashMap<>();
        configErrors = new ArrayList<>();
        try {
            // get all kv-pairs from root-level of config json
            //this is where we have many hard-coded strings. Use this only to initialize the dictionary before parsing
            // individual elements.
            // This way we can just get elements from the dictionary out via keys as opposed to embedding JSONObjects
            JSONObject apiServers = json.getJSONObject("api_server_url");
            // apiServerURLs is assigned only here. If "api_server_url" is missing it stays null,
            // and getApiServerUrl cannot be used.
            apiServerURLs = NxUtils.convertJSONObjectToMap(apiServers);
            config.put("api_server_url", apiServerURLs);
            config.put("max_log_size", json.getInt("max_log_size"));
            config.put("remote_logging", json.getBoolean("remote_logging"));
            config.put("partner_id", json.getString("partner_id"));
            config.put("app_id", json.getString("app_id"));
            // Read from "config_version" but stored as "sdk_version_config", so getConfigValue
            // needs the stored name.
            config.put("sdk_version_config", json.getString("config_version"));
            config.put("error_event_channel_enabled", json.getBoolean("error_event_channel_enabled"));

        } catch (JSONException e) {
            configErrors.add(e.getMessage());
            NxLogger.error(TAG, "[" + TAG + "] " + e.getMessage());
        } catch (Exception e) {
            configErrors.add(e.getMessage());
            NxLogger.error(TAG, "[" + TAG + "] " + e.getMessage());
        }
    }

    public boolean isValid () {
        return configErrors.isEmpty();
    }

    public Object getConfigValue (String key) {
        return config.get(key);
    }

    /**
     * The URL for env, a key of api_server_url such as "prod" or "dev" in the programmatic
     * configuration. An environment without its own URL (such as "stage", or none) uses prod's.
     */
    public String getApiServerUrl (String env) {
        Object url = apiServerURLs.get(env);
        return (url != null ? url : apiServerURLs.get("prod")).toString();
    }

    public String getAppId () {
        // Returns null when parsing failed before "app_id" was stored.
        return (String) config.get("app_id");
    }

}
