/*
 * Handles Firebase Cloud Messaging pushes and token changes. Braze gets the first chance to
 * consume each message. Remaining messages that carry origin "helpshift" are queued on Helpshift's
 * serial threading service as a DKHelpshiftTask. New tokens are saved to the default preferences
 * and passed to DKHelpshift.
 */
package com.evdero.darthkitty;

import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.core.HSContext;
import com.helpshift.log.HSLogger;

import java.util.Map;

public class DKFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // When Braze handles the message, the Helpshift check below never runs.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage))
            return;

        Map<String, String> data = remoteMessage.getData();
        String origin = data.get("origin");

        // All four conditions must hold; the null check keeps equals from running on a missing
        // origin, and an empty data map is ignored.
        if (origin != null && origin.equals("helpshift") && HSContext.verifyInstall() && data.size() != 0)
        {
            HSLogger.d(null, "Helpshift", "handlePush() is called.");
            HSContext instance = HSContext.instance;
            // The push data is queued on Helpshift's serial service rather than handled on the
            // messaging thread.
            instance.hsThreadingService.runSerial(new DKHelpshiftTask(data, 0));
        }
    }

    @Override
    public void onNewToken(@NonNull String token)
    {
        // Saved with this service's context, as DKHelpshift.saveToken skips it while no Activity is
        // set; registerDeviceToken then finds this token instead of the rotated-out one.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fcm_token", token).apply();
        // The new token is also passed as the identifier.
        DKHelpshift.setUserIdentifier(token);
    }
}
