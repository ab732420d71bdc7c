/*
 * Schedules local notifications with AlarmManager, shows them when the alarm fires, and passes the
 * properties of a tapped notification back to native code. scheduleNotification packs the title,
 * message, sound and string properties into a broadcast Intent and sets an alarm whose
 * PendingIntent request code is the caller's id. NotificationReceiver rebuilds the notification
 * from those extras when the broadcast arrives. Tapping the notification opens ChoicesActivity
 * with the properties bundle, and onResume hands that bundle to native code as key/value pairs.
 * Scheduling, cancelling, onResume and the channel and permission checks all read the static
 * g_activity, so setActivity must be called first.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class DKLocalNotifications
{
    static public void setActivity(Activity a)
    {
        g_activity = a;
    }

    static public void setDebug(boolean debug)
    {
        g_debug = debug;
    }

    /**
     * The resource id is ignored; createNotification always uses R.drawable.notification_icon.
     */
    static public void setNotificationIcon(int resourceId)
    {
        // nothing to do
    }

    /**
     * fireTimeSeconds is wall-clock epoch seconds; it is multiplied by 1000 for the RTC alarm, so
     * 90 becomes 90000 ms. properties must not be null, because its keySet is read. The method
     * returns true whenever it completes, and any exception propagates to the caller.
     */
    static public boolean scheduleNotification(long fireTimeSeconds, String title,
            String message, String button, String sound, Map<String, String> properties, int id)
    {
		Intent intent = new Intent(g_activity, NotificationReceiver.class);
		logDebug("scheduleNotification: " + fireTimeSeconds + " " + title + " " + message + " " + button + " " + sound + " " + properties + " " + id);

		intent.putExtra(EXTRA_KEY_TITLE, title);
		intent.putExtra(EXTRA_KEY_MESSAGE, message);
		intent.putExtra(EXTRA_KEY_BUTTON, button);
		intent.putExtra(EXTRA_KEY_SOUND_NAME, sound);

        Bundle propertiesBundle = new Bundle();
        // An entry is copied only when both its key and its value are Strings; any other entry is
        // dropped without a log line.
        for (Object key : properties.keySet())
        {
            Object value = properties.get(key);
            if ((key instanceof String) && (value instanceof  String))
            {
                String keyS = (String)key;
                String valueS = (String)value;
                propertiesBundle.putString(keyS, valueS);
            }
        }
        intent.putExtra(EXTRA_KEY_NOTIFICATION_PROPERTIES, propertiesBundle);

		// id is the request code, and it identifies this alarm. FLAG_UPDATE_CURRENT makes a second
		// call with the same id replace the extras, and AlarmManager.set replaces the earlier
		// alarm for an equal PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(g_activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		AlarmManager alarmManager = (AlarmManager) g_activity.getSystemService(Context.ALARM_SERVICE);
		// An RTC alarm fires at the given wall-clock time but does not wake a sleeping device, so
		// delivery can wait until the device next wakes.
		alarmManager.set(AlarmManager.RTC, fireTimeSeconds * 1000L, pendingIntent);
        logDebug("scheduleNotification done");
		return true;
    }

    static public void cancelNotifications(int[] ids)
    {
        logDebug("cancelNotifications:");
        for (int i = 0; i < ids.length; ++i)
        {
            logDebug("  id[" + i + "] = " + ids[i]);
        }

        // cancelAll removes every notification on display, not just the given ids; it runs even
        // when ids is empty.
        NotificationManager notificationManager = (NotificationManager)g_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        AlarmManager alarmManager = (AlarmManager) g_activity.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < ids.length; ++i)
		{
			Intent intent = new Intent(g_activity, NotificationReceiver.class);
			// Intent equality ignores extras. A bare intent to the same receiver, with the same
			// request code, therefore matches the PendingIntent built in scheduleNotification, and
			// alarmManager.cancel can find that alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(g_activity, ids[i], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			alarmManager.cancel(pendingIntent);
		}
    }

    static public void setBadgeNumber(int n)
    {
    }

    static public void onResume()
    {
        logDebug("onResume");
        // When the activity was opened from a notification tap, this intent carries the properties
        // bundle that createNotification attached.
        Intent intent = g_activity.getIntent();
        if (intent != null)
        {
            Bundle propertiesBundle = intent.getBundleExtra(EXTRA_KEY_NOTIFICATION_PROPERTIES);

            if (propertiesBundle != null)
            {
                // The properties go into a flat array, with each key at an even index and its
                // value after it. A bundle {a=1, b=2} becomes [a, 1, b, 2].
                String[] properties = new String[2 * propertiesBundle.size()];
                int i = 0;
                for (String key : propertiesBundle.keySet())
                {
                    Object value = propertiesBundle.get(key);
                    if (value instanceof String)
                    {
                        logDebug("property " + key + " => " + value);
                        String valueString = (String)value;
                        properties[i++] = key;
                        properties[i++] = valueString;
                    }
                }

                // Removed once sent, so a later resume does not deliver the same tap again.
                intent.removeExtra(EXTRA_KEY_NOTIFICATION_PROPERTIES);
                appDelegateNotificationReceived(properties, false);
            }
            else
            {
                logDebug("No notification properties");
            }
        }
    }


    /**
     * Writes only after setDebug(true). Both the static methods and the receiver use it.
     */
    static public void logDebug(String msg)
    {
        if (g_debug)
        {
            Log.d("DKLocalNotifications", msg);
		}
    }

	static public native void appDelegateNotificationReceived(String[] properties, boolean isLocal);

    /**
     * This channel id must equal the one that createNotification passes to setChannelId, or
     * notifications built there have no registered channel.
     */
    static public void createNotificationChannel()
    {
        // create new channel for push notifications
        String notificationChannelId = "android-push-notifications";
        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "Push Notifications", NotificationManager.IMPORTANCE_DEFAULT);

        // register new channel
        NotificationManager notificationManager = (NotificationManager)g_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    // queries the OP_POST_NOTIFICATION app-op through reflection
    static public boolean areNotificationsEnabled()
    {
        // rc starts true, so a failure in any reflection step below reports notifications as
        // enabled.
        boolean rc = true;
        final AppOpsManager appOpsManager = (AppOpsManager) g_activity.getSystemService(Context.APP_OPS_SERVICE);
        final ApplicationInfo applicationInfo = g_activity.getApplicationInfo();
        final String packageName = g_activity.getApplicationContext().getPackageName();
        final int uid = applicationInfo.uid;

        try
        {
            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the object passed to get is not used.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; every other mode returned by checkOpNoThrow
            // gives false.
            rc = ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return rc;
    }

	private static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";
	private static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";
	private static final String EXTRA_KEY_BUTTON = "EXTRA_KEY_BUTTON";
	private static final String EXTRA_KEY_SOUND_NAME = "EXTRA_KEY_SOUND_NAME";

	private static final String EXTRA_KEY_NOTIFICATION_PROPERTIES = "EXTRA_KEY_NOTIFICATION_PROPERTIES";

    /**
     * Handles the broadcast from the alarm set in scheduleNotification. onReceive catches every
     * exception and prints it, so bad extras only skip the notification.
     */
    static public class NotificationReceiver extends BroadcastReceiver
    {
		public void onReceive(Context context, Intent intent)
		{
            try
            {
                logDebug("NotificationReceiver.onReceive");
                createNotification(context, intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}

        static public void createNotification(Context context, Intent intent)
        {
			logDebug("createNotification");

			Bundle bundle = intent.getExtras();
			if (bundle == null)
			{
				logDebug("No bundle");
				return;
			}

			String title = bundle.getString(EXTRA_KEY_TITLE);
			// A notification needs a title; without one nothing is shown.
			if (title == null)
			{
				logDebug("No notification title in intent extras");
				return;
			}
			String message = bundle.getString(EXTRA_KEY_MESSAGE);
			String soundName = bundle.getString(EXTRA_KEY_SOUND_NAME);
			Bundle propertiesBundle = bundle.getBundle(EXTRA_KEY_NOTIFICATION_PROPERTIES);

			logDebug("Got message: " + message + " sound: " + soundName);

			Intent resultIntent = new Intent(context, ChoicesActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing ChoicesActivity at the top of the task
			// instead of stacking a new one.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra(EXTRA_KEY_NOTIFICATION_PROPERTIES, propertiesBundle);

			// The request code is fixed, so FLAG_UPDATE_CURRENT lets each new notification
			// overwrite the properties carried by the previous PendingIntent.
			int notificationId = 1000;
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setOnlyAlertOnce(false)
				.setContentIntent(pendingIntent);

			// Must match the id registered in createNotificationChannel.
			mBuilder.setChannelId("android-push-notifications");

			// Check if multiline
			String[] strings = message.split("\n");
			// Inbox style is used only when the first two lines are non-empty. "Hi\nThere" gives
			// two inbox lines, while "Hi\n\nThere" stays plain text. A null message throws here,
			// and onReceive catches the exception.
			if (strings != null && 
					strings.length > 1 && 
					strings[0].length() > 0 && 
					strings[1].length() > 0) 
			{
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
				for (int i = 0; i < strings.length; ++i)
				{
					String line = strings[i].trim();
					if (line.length() > 0)
					{
						style.addLine(line);
					}
				}
				mBuilder.setStyle(style);                    
			}                              

			if (soundName != null && soundName.length() > 0) 
			{
				// Make sure sound file is included in res/raw folder
				String soundFileName = soundName.lastIndexOf('.') < 0 ? soundName : soundName.substring(0, soundName.lastIndexOf('.'));
				Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/raw/" + soundFileName);
				mBuilder.setSound(soundUri);
			}                                

			logDebug("Made notification: " + mBuilder.toString());
			NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The id is fixed, so each new notification replaces the one already on display.
			int id = 0;
			mNotifyMgr.notify(id, mBuilder.build());            
        }
    }

    /**
     * Set by setDebug; it gates logDebug.
     */
    static public boolean g_debug = false;
    /**
     * Set by setActivity; it is read by every static method that uses a system service or the
     * launch intent.
     */
    static public Activity g_activity = null;
}
