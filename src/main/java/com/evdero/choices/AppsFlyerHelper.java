/*
 * Wraps the AppsFlyer SDK singleton in static calls for native code. Every call passes the
 * Cocos2dx activity context where the SDK needs one, and every call that completes writes a debug
 * line through one shared class logger.
 */
package com.evdero.choices;

import com.appsflyer.AppsFlyerLib;
import com.evdero.darthkitty.DKAndroidLogger;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppsFlyerHelper
{
    public static final DKAndroidLogger m_logger = DKAndroidLogger.createLoggerFromClass(AppsFlyerHelper.class);

    /**
     * The UID comes from the SDK for the current activity context and is logged at debug level
     * before it is returned.
     */
    public static String appsFlyerGetAppsFlyerUID()
    {
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        String id = instance.getAppsFlyerUID(Cocos2dxActivity.getContext());
        m_logger.logDebug("AppsFlyer UID: " + id);
        return id;
    }

    public static void appsFlyerLogEvent( String name, HashMap<String,String> params )
    {
        // A null name returns at once, so nothing is sent and nothing is logged.
        if ( null == name ) return;

        // The values are copied into an Object-valued map because logEvent takes Map<String,
        // Object>, and generic invariance stops a HashMap<String, String> from being passed
        // directly. A null params map sends an empty map.
        HashMap<String, Object> objParams = new HashMap<>();
        if (null != params) objParams.putAll(params);

        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.logEvent( Cocos2dxActivity.getContext(), name, objParams);
        m_logger.logDebug("AppsFlyer logEvent: " + name);
    }

    public static void appsFlyerSetCustomerUserId( String id )
    {
        // A null id is ignored and the SDK is not touched.
        if ( null == id ) return;

        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.setCustomerUserId(id);
        m_logger.logDebug("AppsFlyer setCustomerUserId: " + id);
    }
}
