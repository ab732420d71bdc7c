/*
 * Builds the SDK's single configuration and tracks whether it is usable. setup reads app_id and
 * partner_id from the options' config string when present, else from the options, and derives a
 * partner id from the app id if none is given. It then always builds the configuration JSON in
 * code, with an analytics section, API server URLs and two adapters, and wraps it in an
 * NxConfiguration. getConfiguration and isReady report the result, so callers should run setup
 * once before reading either.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.List;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main purpose of this class is to manage NxConfiguration instances.
 */
public class NxConfigurationManager {
    private static final String TAG = "NxConfigurationManager";
    /**
     * Written as config_version in the built analytics section. It is not read from the passed-in
     * config.
     */
    private static final String CONFIG_VERSION = "0.0.0.0";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NxConfigurationManager sharedInstance;
    private NxConfiguration configuration;
    /**
     * Assigned only at the end of setup, and true exactly when configuration is non-null at that
     * point.
     */
    private boolean isReady;

    private NxConfigurationManager() {
        configuration = null;
        isReady = false;
    }

    /**
     * returns the singleton instance of NxConfigurationManager.
     *
     * @return the singleton instance of NxConfigurationManager
     */
    public synchronized static NxConfigurationManager getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two managers.
        if (sharedInstance == null) {
            sharedInstance = new NxConfigurationManager();
        }
        return sharedInstance;
    }

    /**
     * Builds the configuration programmatically, taking app_id and partner_id from the passed-in config if present,
     * otherwise from the options.
     *
     * @param optionsForLogLevel NxSignalOptions that are passed in when the SDK is initialized
     */
    public void setup(NxSignalOptions optionsForLogLevel) {
        String gameId = null;
        String partnerId = null;

        // Only app_id and partner_id are taken from this string. Every other setting comes from
        // the defaults written below.
        String configString = optionsForLogLevel.getConfig();
        if (NxUtils.isNullOrEmptyString(configString)) {
            NxLogger.info(TAG, "[setup] no config passed-in. Config will be created programmatically");
        } else {
            NxLogger.info(TAG, "[setup] use the passed-in config");
            JSONObject config = null;
            try {
                config = new JSONObject(configString);
                // The string must parse to an object holding an "analytics_configuration" object.
                // If it does not, both ids stay null and the options are used instead.
                JSONObject configJSON = config.getJSONObject("analytics_configuration");
                // app_id is read before partner_id, so if only partner_id is missing the passed-in
                // app_id survives. A non-string value throws ClassCastException, which this catch
                // also handles.
                gameId = (String) configJSON.get("app_id");
                partnerId = (String) configJSON.get("partner_id");
            } catch (JSONException | ClassCastException e) {
                NxLogger.error(TAG, "[setup] Failed to convert passed-in config to JSONObject. %s", e.getMessage());
            }
        }

        // Lookup order for the app id is the passed-in config, then the options. An empty string
        // counts as missing.
        if (NxUtils.isNullOrEmptyString(gameId)) {
            if (!NxUtils.isNullOrEmptyString(optionsForLogLevel.getGame_id())) {
                gameId = optionsForLogLevel.getGame_id();
            }
        }

        // With no app id, nothing is built and this.configuration keeps whatever value it had
        // before this call.
        if (NxUtils.isNullOrEmptyString(gameId)) {
            NxLogger.fatal(TAG, "[setup] Cannot retrieve gameId anywhere!");
        } else {
            if (NxUtils.isNullOrEmptyString(partnerId)) {
                if (!NxUtils.isNullOrEmptyString(optionsForLogLevel.getPartner_id())) {
                    partnerId = optionsForLogLevel.getPartner_id();
                }
            }

            if (NxUtils.isNullOrEmptyString(partnerId)) {
                // This is the last fallback, used only when neither the config nor the options
                // gave a partner id.
                partnerId = NxUtils.createPartnerIdForAppId(gameId);
            }

            try {
                JSONObject root = new JSONObject();

                JSONObject analytics = new JSONObject();
                analytics.put("partner_id", partnerId);
                analytics.put("app_id", gameId);
                analytics.put("error_event_channel_enabled", true);
                analytics.put("max_log_size", 10240);
                analytics.put("remote_logging", false);
                analytics.put("config_version", NxConfigurationManager.CONFIG_VERSION);

                root.put("analytics_configuration", analytics);

                // config > analytics > api_server_url
                JSONObject apiServerUrls = new JSONObject();
                // The app id becomes a path segment of each URL, so each app gets its own
                // endpoint.
                String prodApiServerUrl = "https://api.analytics.example/v1/" + gameId + "/";
                String devApiServerUrl = "https://api-dev.analytics.example/v1/" + gameId + "/";
                // A server URL in the options (manifest meta-data NxSignalServerUrl) takes the
                // place of both hosts.
                if (!NxUtils.isNullOrEmptyString(optionsForLogLevel.getServerUrl())) {
                    prodApiServerUrl = devApiServerUrl = optionsForLogLevel.getServerUrl() + "v1/" + gameId + "/";
                }
                apiServerUrls.put("prod", prodApiServerUrl);
                apiServerUrls.put("dev", devApiServerUrl);

                analytics.put("api_server_url", apiServerUrls);

                // gather nxsignal adapter configuration
                JSONObject adapter_nxsignal = new JSONObject();
                adapter_nxsignal.put("adapter_identifier", "nxsignal");
                adapter_nxsignal.put("enabled", true);
                adapter_nxsignal.put("logging_level", optionsForLogLevel.getLogLevel());

                {
                    JSONObject data = new JSONObject();
                    data.put("high_priority_threshold", 10);
                    // Deflater.DEFAULT_COMPRESSION is -1, which lets the library choose its
                    // standard level. Compression itself is switched off on the next line.
                    data.put("batch_compression_level", Deflater.DEFAULT_COMPRESSION);
                    data.put("batch_compression_enabled", false);
                    data.put("high_priority_events_droppable", true);
                    data.put("max_events_per_batch_send", 30);
                    data.put("event_storage_limit", 10240);

                    {
                        // NxAdapterConfiguration's getters read these values. They fall back to
                        // 20, 60 and 1 only if a key is missing.
                        JSONObject event_processing_triggers = new JSONObject();
                        event_processing_triggers.put("send_cooldown", 1);
                        event_processing_triggers.put("number_of_events_in_queue_flush_threshold", 20);
                        event_processing_triggers.put("max_acceptable_queue_size", 100);
                        event_processing_triggers.put("time_till_batch_sending_to_server", 60);
                        JSONArray trigger_events = new JSONArray();
                        // isFlushTrigger compares event names against this list by exact string
                        // match, so only "launch" and "purchase" trigger a flush.
                        trigger_events.put("launch");
                        trigger_events.put("purchase");

                        event_processing_triggers.put("trigger_events", trigger_events);
                        data.put("event_processing_triggers", event_processing_triggers);
                    }

                    adapter_nxsignal.put("data", data);
                }

                // gather adjust adapter configuration
                JSONObject adapter_adjust = new JSONObject();
                adapter_adjust.put("adapter_identifier", "adjust");
                adapter_adjust.put("enabled", true);
                adapter_adjust.put("logging_level", optionsForLogLevel.getLogLevel());

                JSONArray adapters = new JSONArray();
                adapters.put(adapter_nxsignal);
                adapters.put(adapter_adjust);

                root.put("adapters", adapters);

                // Validity is decided by NxConfiguration from this root. An invalid result is
                // logged and discarded instead of stored.
                NxConfiguration config = new NxConfiguration(root);

                if (!config.isValid()) {
                    NxLogger.error(TAG, "[setup] Config is not valid");

                    List<String> validationErrors = config.getErrors();
                    for (int i = 0; i < validationErrors.size(); i++) {
                        NxLogger.verbose(TAG, validationErrors.get(i));
                    }
                    this.configuration = null;
                } else {
                    this.configuration = config;
                    NxLogger.info(TAG, "[setup] Config loaded.");
                }
            } catch (JSONException e) {
                NxLogger.error(TAG, "[setup] Error creating config JSONObject. %s", e.getMessage());
            } catch (NullPointerException e) {
                NxLogger.error(TAG, "[setup] Config is null. %s", e.getMessage());
            }

        }

        // isReady is derived only from whether a configuration is held, not from which branch ran.
        if (this.configuration != null) {
            this.isReady = true;
            NxLogger.info(TAG, "[setup] NxConfigurationManager setup finished. Manager is ready and configuration is valid.");
        } else {
            this.isReady = false;
            NxLogger.fatal(TAG, "[setup] NxConfigurationManager is NOT ready. Configuration is null.");
        }
    }

    /**
     * Returns the managed NxConfiguration.
     *
     * @return one entire NxConfiguration object
     */
    public NxConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns if this NxConfigurationManager is ready for use or not.
     *
     * @return if this NxConfigurationManager is ready for use or not
     */
    public boolean isReady() {
        return isReady;
    }
}
