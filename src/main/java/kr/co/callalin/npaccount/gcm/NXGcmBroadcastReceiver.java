/*
 * Hands the base receiver the class name of NXGcmIntentService and adds debug logging before and
 * after the base class handles each received intent.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;

import kr.co.callalin.mdev.log.NXLog;

public class NXGcmBroadcastReceiver extends NXBaseGcmBroadcastReceiver {
    public NXGcmBroadcastReceiver() {
        super(NXGcmIntentService.class.getName());
        NXLog.debug("NXGcmBroadcast : NXGcmBroadcastReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        NXLog.debug("NXGcmBroadcast : Cocos2dx onReceive");
    }
}
