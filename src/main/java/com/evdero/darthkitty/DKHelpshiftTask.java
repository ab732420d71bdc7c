package com.evdero.darthkitty;

import com.helpshift.Helpshift;

import java.util.Map;

/**
 * Work run on Helpshift's serial thread once Helpshift is installed. classId 0 hands a push
 * payload (Map of String to String) to Helpshift; any other id registers arg, the FCM token, as
 * Helpshift's push token.
 */
public final class DKHelpshiftTask implements Runnable {
    public final Object arg;
    public final int classId;

    public DKHelpshiftTask(Object arg, int classId) {
        this.arg = arg;
        this.classId = classId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (classId) {
            case 0:
                Helpshift.handlePush((Map<String, String>) arg);
                break;
            default:
                Helpshift.registerPushToken((String) arg);
                break;
        }
    }
}
