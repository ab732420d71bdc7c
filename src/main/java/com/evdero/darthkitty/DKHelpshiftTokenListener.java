package com.evdero.darthkitty;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the FCM token that DKHelpshift.registerDeviceToken looked up, caches it and hands it
 * to Helpshift. A failed lookup is dropped; the next registerDeviceToken asks again.
 */
public final class DKHelpshiftTokenListener implements OnCompleteListener<String> {
    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            DKHelpshift.saveToken(token);
            DKHelpshift.setUserIdentifier(token);
        }
    }
}
