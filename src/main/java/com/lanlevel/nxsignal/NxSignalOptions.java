/*
 * Mutable settings handed to NxSignal.start, which passes them to the activity manager,
 * configuration manager, error handler and SDK values. NxSignal.setOptions later copies only the
 * log level and console flag into the stored instance. Every field starts as null or false.
 */
package com.lanlevel.nxsignal;

/**
 * Start options of the SDK. The log level is never null, because the configuration stores it with
 * JSONObject.put, which drops null values.
 */
public class NxSignalOptions {
    /**
     * NxLogger.setLogLevel maps this name to Log.INFO, the same level it gives any unknown name.
     */
    public static final String DEFAULT_LOG_LEVEL = "info";

    private String service_id;
    private String config;
    private String game_id;
    private String partner_id;
    private String environment;
    private String logLevel;
    private String serverUrl;
    /**
     * Off unless set, so by default NxLogger writes nothing to android.util.Log.
     */
    private boolean outputLoggingToConsole;
    /**
     * When true, start reports a COLD_START launch event, and NxActivityManager reports a RESUME
     * one each time the app returns to the foreground.
     */
    private boolean autoTrackLaunchEvents;

    public NxSignalOptions() {
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getLogLevel() {
        return logLevel != null ? logLevel : DEFAULT_LOG_LEVEL;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * The analytics server URL that replaces the default hosts, from the manifest meta-data
     * NxSignal.SERVER_URL_META_DATA; null keeps the defaults.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * start calls this with the manifest meta-data only when no URL was set, so an explicitly set
     * value wins.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public boolean isAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }
}
