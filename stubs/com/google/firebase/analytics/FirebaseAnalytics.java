// Stand-in for Google Analytics for Firebase (analytics service that can't be had here): records logged events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    /** Logged events as (name, params) pairs, for tests to inspect. */
    public static final List<Map.Entry<String, Bundle>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Bundle>(name, copy));
    }

    public static class Param {
        public static final String VALUE = "value";
    }
}
