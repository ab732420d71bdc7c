// Stand-in for the Braze SDK's BrazeProperties (CRM service that can't be had here): a map of event properties.
package com.braze.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrazeProperties {
    public final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public BrazeProperties() {
    }

    public BrazeProperties addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
