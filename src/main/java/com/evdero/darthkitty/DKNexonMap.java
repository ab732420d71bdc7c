/*
 * Wraps the NxSignal SDK for the app. init reads the API key, app id, partner id, environment and
 * log level from the application's manifest meta-data and builds the options; start then passes
 * the stored activity, key and options to NxSignal.start. The other two methods forward directly
 * to NxSignal. init must run before start, because start reads the static fields that init fills.
 */
package com.evdero.darthkitty;

import android.app.Activity;

import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;

public class DKNexonMap {

    public static Activity s_activity;
    public static NxSignalOptions s_options;
    public static String s_apiKey;

    public static final String NX_SIGNAL_API_KEY = "NxSignalApiKey";
    public static final String NX_SIGNAL_APP_ID = "NxSignalAppId";
    public static final String NX_SIGNAL_PARTNER_ID = "NxSignalPartnerId";
    public static final String NX_SIGNAL_ENVIRONMENT = "NxSignalEnvironment";
    public static final String NX_SIGNAL_LOG_LEVEL = "NxSignalLogLevel";

    public static void init(Activity activity) {
        DKNexonMap.s_activity = activity;
        // Each value is looked up again in the meta-data bundle. A key missing from the manifest
        // gives null, which is passed on to the options unchanged.
        s_apiKey = NxUtils.getMetadata(activity).getString(NX_SIGNAL_API_KEY);
        String appId = NxUtils.getMetadata(activity).getString(NX_SIGNAL_APP_ID);
        String partnerId = NxUtils.getMetadata(activity).getString(NX_SIGNAL_PARTNER_ID);
        String environment = NxUtils.getMetadata(activity).getString(NX_SIGNAL_ENVIRONMENT);
        String logLevel = NxUtils.getMetadata(activity).getString(NX_SIGNAL_LOG_LEVEL);

        s_options = new NxSignalOptions();
        s_options.setGame_id(appId);
        s_options.setPartner_id(partnerId);
        s_options.setEnvironment(environment);
        s_options.setLogLevel(logLevel);
        // Console logging and automatic launch-event tracking are always switched on, whatever the
        // meta-data says.
        s_options.setOutputLoggingToConsole(true);
        s_options.setAutoTrackLaunchEvents(true);
    }

    public static void start() {
        NxSignal.start(s_activity, s_apiKey, s_options);
    }

    public static void setGlobalDefaultValues(HashMap values) {
        NxSignal.setGlobalDefaultValues(values);
    }

    public static void reportCustomEvent(final String event_id, final HashMap parameters) {
        // The third argument is always null, so callers of this wrapper cannot supply it.
        NxSignal.reportCustomEvent(event_id, parameters, null);
    }
}
