/*
 * Delivers push and local notifications either as a message to the Cocos2d-x game or as a system
 * notification, extending the base GCM intent service. notify handles pushes from the base
 * service, and the static onLocalPush handles locally built ones.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.NPAForCocos2dx;

public class NXGcmIntentService extends NXBaseGcmIntentService {
    public NXGcmIntentService() {
        super("NXGcmIntentService", true);
        NXLog.debug("NXGcmNoti : NXGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        NXLog.debug("NXGcmNoti : Cocos2dx onHandleIntent");
    }

    @Override
    protected void notify(NXNotification notification) {
        NXLog.debug("NXGcmNoti : Cocos2dx sendNotification");

        boolean force = notification.isForce;
        try {
            NXLog.debug("NXGcmNoti : Cocos2dx sendMessage");
            NPAForCocos2dx.sendMessageToCocos2dx(notification.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if(!force) sendNotification(this, notification);
        } catch (Exception e) {
            e.printStackTrace();
            if(!force) sendNotification(this, notification);
        }
        if(force) sendNotification(this, notification);
    }

    /**
     * Unlike notify, exceptions from sendMessageToCocos2dx are not caught here, and the force flag
     * is ignored.
     */
    public static void onLocalPush(Context context, Bundle data) {
        NXLog.debug("NXGcmNoti : Cocos2dx onLocalPush");
        NXNotification notification = new NXNotification(context, data);

        if(isRunningForeground(context)) {
            NXLog.debug("NXGcmNoti : Cocos2dx sendMessage");
            NPAForCocos2dx.sendMessageToCocos2dx(notification.metaString);
        } else {
            sendNotification(context, notification);
        }
    }
}
