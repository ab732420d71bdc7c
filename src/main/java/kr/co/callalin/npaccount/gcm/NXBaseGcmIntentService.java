/*
 * Handles each push intent on IntentService's worker thread. It wraps the extras in an
 * NXNotification and passes it to notify, which subclasses can override. By default it posts a
 * system notification on one shared channel, and tapping it opens the app's launcher activity.
 * sendNotification is static, so other code holding a Context can post the same kind of notice.
 * isRunningForeground is a separate helper that scans the running process list for this package at
 * foreground importance.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Turns each push intent into an NXNotification and hands it to notify, which by default shows it
 * as a system notification that opens the app.
 */
public class NXBaseGcmIntentService extends IntentService {
    static final String CHANNEL_ID = "npaccount_push";

    /** redelivery: a push whose handling the system cut off is handed over again. */
    public NXBaseGcmIntentService(String name, boolean redelivery) {
        super(name);
        // With true, the system restarts the service with the same intent if its process dies
        // before onHandleIntent returns; with false, that push is dropped.
        setIntentRedelivery(redelivery);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no push, so nothing is posted.
        if (intent == null) {
            return;
        }
        notify(new NXNotification(this, intent.getExtras()));
    }

    protected void notify(NXNotification notification) {
        sendNotification(this, notification);
    }

    public static void sendNotification(Context context, NXNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-creating an existing channel id keeps the user's settings for it, so doing this on
        // every post only ensures the channel exists before the builder names it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
        // This is null when the package has no launcher activity; the notification is then posted
        // with no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.title)
                .setContentText(notification.msg)
                .setAutoCancel(true);
        if (launch != null) {
            // notification.id is both the request code and the notify id. Different ids keep their
            // pending intents apart even though the launch intent is the same, and a later push
            // with the same id replaces the earlier notice.
            builder.setContentIntent(PendingIntent.getActivity(context, notification.id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notification.id, builder.build());
    }

    /** True while one of this app's processes is in the foreground. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package can match, so an app process with
            // its own process name is never counted.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
