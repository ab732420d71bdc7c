// Stand-in for the offer-wall SDK's user data (ad service that can't be had): keeps the values
// and location fixes that the project's request code turns into the user-data query, and the GDPR
// consent it is given.
package com.fyber.user;

import android.content.Context;
import android.location.Location;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class User {
    public static final User instance = new User();
    /** The GDPR consent last given, null until set. */
    public static Boolean gdprConsent;

    /** Query string of the data, rebuilt by the request code while changed is set. */
    public String query;
    public boolean changed = true;
    /** Location set by the app; while null, the request code reads the location providers. */
    public Location location;
    /** Newest fix read from the location providers. */
    public Location lastLocation;
    /** When the providers may be read again. */
    public Calendar nextLocationRefresh;

    private final HashMap<String, Object> data = new HashMap<>();

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public void put(Object value, String key) {
        data.put(key, value);
        changed = true;
    }

    public void remove(String key) {
        if (data.remove(key) != null) {
            changed = true;
        }
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return data.entrySet();
    }
}
