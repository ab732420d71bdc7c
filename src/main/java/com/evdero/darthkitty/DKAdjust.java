package com.evdero.darthkitty;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

/**
 * Static wrappers over the Adjust SDK that read the Adjust device id and send events by token,
 * optionally with revenue or callback parameters.
 */
public class DKAdjust {
    private static final DKAndroidLogger m_logger = DKAndroidLogger.createLoggerFromClass(DKAdjust.class);

    static public String getAdjustId(){
        return Adjust.getAdid();
    }

    static public void trackEvent(String token){
        AdjustEvent event = new AdjustEvent(token);

        Adjust.trackEvent(event);
    }

    /**
     * Revenue is attached as an amount plus a currency code, for example trackRevenue(0.99, token,
     * "USD").
     */
    static public void trackRevenue(double dollars, String token, String currency){
        AdjustEvent event = new AdjustEvent(token);

        event.setRevenue(dollars, currency);
        Adjust.trackEvent(event);
    }

    static public void trackEvent(String token, Map params){
        AdjustEvent event = new AdjustEvent(token);

        for (Object keyObj: params.keySet()) {
            Object param = params.get(keyObj);
            // The map is raw, so only entries whose key and value are both String become callback
            // parameters; others are skipped without error.
            if(keyObj instanceof String && param instanceof String)
                event.addCallbackParameter((String)keyObj, (String)param);
        }
        Adjust.trackEvent(event);
    }
}
