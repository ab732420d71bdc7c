/*
 * Parses the SDK configuration from a JSON root and records each problem as text in errors instead
 * of throwing.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole SDK configuration: the analytics_configuration block and one NxAdapterConfiguration
 * per entry of the adapters array, keyed by adapter identifier. It is valid when every part
 * parsed without error.
 */
public class NxConfiguration {
    private static final String TAG = "NxConfiguration";

    private NxAnalyticsConfiguration analyticsConfiguration;
    private final Map<String, NxAdapterConfiguration> adapterConfigurations = new HashMap<>();
    private final List<String> errors = new ArrayList<>();

    public NxConfiguration(JSONObject root) {
        // The first missing key or wrongly typed value ends parsing here, so later adapters are
        // never read and analyticsConfiguration may stay null.
        try {
            analyticsConfiguration = new NxAnalyticsConfiguration(root.getJSONObject("analytics_configuration"));
            if (!analyticsConfiguration.isValid()) {
                errors.add("analytics_configuration is not valid");
            }

            JSONArray adapters = root.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                NxAdapterConfiguration adapter = new NxAdapterConfiguration(adapters.getJSONObject(i));
                if (adapter.isValid()) {
                    // Entries that share an identifier overwrite each other, so the last one in
                    // the array is kept.
                    adapterConfigurations.put(adapter.getAdapterIdentifier(), adapter);
                } else {
                    // For example, a failing third entry adds "adapter configuration 2 is not
                    // valid".
                    errors.add("adapter configuration " + i + " is not valid");
                }
            }
        } catch (JSONException e) {
            errors.add(e.getMessage());
            NxLogger.error(TAG, "[NxConfiguration] " + e.getMessage());
        }
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        // Returns the live list, not a copy.
        return errors;
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    public NxAdapterConfiguration getAdapterConfiguration(String adapterIdentifier) {
        // Null for an identifier that was absent or whose entry was not valid.
        return adapterConfigurations.get(adapterIdentifier);
    }
}
