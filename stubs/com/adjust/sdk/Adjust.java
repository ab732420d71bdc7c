// Stand-in for the Adjust attribution SDK (not available here): records what it is given.
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** Test hooks: the config given to onCreate, tracked events, opened URLs, resume state, adid. */
    public static AdjustConfig config = null;
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static final List<Uri> openedUrls = Collections.synchronizedList(new ArrayList<Uri>());
    public static boolean resumed = false;
    /** Null until the (absent) Adjust backend would assign one; a test may set it. */
    public static String adid = null;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void appWillOpenUrl(Uri url) {
        openedUrls.add(url);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static String getAdid() {
        return adid;
    }
}
