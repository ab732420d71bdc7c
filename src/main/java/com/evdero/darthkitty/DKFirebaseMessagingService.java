package com.evdero.darthkitty;

import androidx.annotation.NonNull;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift$20;
import com.helpshift.core.HSContext;
import com.helpshift.log.HSLogger;

import java.util.Map;

public class DKFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // Braze handles its own messages, and returning here keeps them from also reaching
        // Helpshift.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage))
            return;

        Map<String, String> data = remoteMessage.getData();
        String origin = data.get("origin");

        // Only messages with origin "helpshift" and a non-empty payload go on, and only when
        // Helpshift is installed.
        if (origin != null && origin.equals("helpshift") && HSContext.verifyInstall() && data.size() != 0)
        {
            HSLogger.d(null, "Helpshift", "handlePush() is called.");
            HSContext instance = HSContext.instance;
            instance.hsThreadingService.runSerial(new Helpshift$20(0, instance, data));
        }
    }

    @Override
    public void onNewToken(@NonNull String token)
    {
        // The token is saved before it is also set as the user identifier.
        DKHelpshift.saveToken(token);
        DKHelpshift.setUserIdentifier(token);
    }
}
