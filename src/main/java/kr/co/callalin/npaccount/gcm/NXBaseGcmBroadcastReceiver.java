package kr.co.callalin.npaccount.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands every push broadcast it receives, extras and all, to the named intent service. */
public class NXBaseGcmBroadcastReceiver extends BroadcastReceiver {
    private final String serviceClassName;

    public NXBaseGcmBroadcastReceiver(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, serviceClassName);
        context.startService(service);
    }
}
