// Stand-in for the Facebook SDK's AppEventsLogger (analytics SDK that can't be had here): records the events
// it is given in loggedEvents instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    // Every event logged by any logger, oldest first.
    public static final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<LoggedEvent>();

    private AppEventsLogger(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        loggedEvents.add(new LoggedEvent(eventName, null, new Bundle()));
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new LoggedEvent(eventName, null, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    public void logEvent(String eventName, double valueToSum) {
        loggedEvents.add(new LoggedEvent(eventName, valueToSum, new Bundle()));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new LoggedEvent(eventName, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    // Logged as the standard purchase event, with the amount as its value and the currency code as a parameter.
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        loggedEvents.add(new LoggedEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), params));
    }

    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + (valueToSum != null ? " " + valueToSum : "") + " " + parameters;
        }
    }
}
