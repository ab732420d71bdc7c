package kr.co.callalin.npaccount.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the alarm of a local push the game scheduled and hands its extras to NXGcmIntentService.onLocalPush. */
public class NXLocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NXGcmIntentService.onLocalPush(context, intent.getExtras());
    }
}
