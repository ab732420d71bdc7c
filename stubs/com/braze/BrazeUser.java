// Stand-in for the Braze SDK's BrazeUser (CRM service that can't be had here): records the attributes it is given.
package com.braze;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrazeUser {
    private final String userId;

    // Custom attributes by key: a String, a JSONObject (nested attribute) or a List<String> (array attribute).
    public final Map<String, Object> customAttributes = new ConcurrentHashMap<String, Object>();

    BrazeUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        // The attribute only lands in this public map, while the Braze SDK records it for upload
        // to Braze's servers; this stub checks nothing but null.
        customAttributes.put(key, value);
        return true;
    }

    public synchronized boolean setCustomUserAttribute(String key, JSONObject value, boolean merge) {
        if (key == null || value == null) {
            return false;
        }
        Object old = customAttributes.get(key);
        try {
            JSONObject next = merge && old instanceof JSONObject
                    ? new JSONObject(old.toString()) : new JSONObject();
            Iterator<String> keys = value.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                next.put(name, value.get(name));
            }
            customAttributes.put(key, next);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized boolean addToCustomAttributeArray(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        Object old = customAttributes.get(key);
        List<String> values = old instanceof List ? (List<String>) old : new ArrayList<String>();
        values.add(value);
        customAttributes.put(key, values);
        return true;
    }
}
