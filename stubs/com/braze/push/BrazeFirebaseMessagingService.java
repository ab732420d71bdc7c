// Stand-in for the Braze SDK's push service (CRM service that can't be had here): claims Braze pushes
// (data "_ab" = "true") and records their data instead of showing a notification.
package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrazeFirebaseMessagingService {
    // Data of every Braze push handled, oldest first.
    public static final List<Map<String, String>> handledMessages = new CopyOnWriteArrayList<Map<String, String>>();

    public BrazeFirebaseMessagingService() {
    }

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || !"true".equals(data.get("_ab"))) {
            return false;
        }
        handledMessages.add(new HashMap<String, String>(data));
        return true;
    }
}
