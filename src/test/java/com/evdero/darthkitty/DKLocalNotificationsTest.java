/*
 * Follows one local notification from scheduling, through the alarm and the posted notification,
 * to the player's tap back into ChoicesActivity, then checks cancelling and the enabled check.
 * GameNatives.Notifications replaces the notification native so the game's calls land in
 * GameNatives.calls.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.GameNatives;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.Notifications.class)
public class DKLocalNotificationsTest {
    @Test
    public void scheduledNotificationFiresAndItsTapReachesTheGame() {
        ActivityController<ChoicesActivity> controller = Robolectric.buildActivity(ChoicesActivity.class).setup();
        ChoicesActivity activity = controller.get();
        // Reset after setup so that only calls caused by the notification are in the list checked
        // below.
        GameNatives.reset();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        // The time is in seconds, so the alarm is set at 2_000_000_000 × 1000 = 2_000_000_000_000
        // ms. The final 7 is the id later passed to cancelNotifications.
        assertTrue(DKLocalNotifications.scheduleNotification(2_000_000_000L, "New chapter", "Line one\nLine two",
                "Open", "chime", Map.of("chapter", "3"), 7));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(2_000_000_000_000L, alarm.getTriggerAtMs());
        // Firing the alarm delivers its broadcast, and idling lets the main looper run the work
        // that posts the notification.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // A sound name without an extension still posts the notification.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New chapter", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("android-push-notifications", posted.getChannelId());

        // The player taps it while the game runs; the game reads the properties on resume, once.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ChoicesActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent delivers the tap to the running activity. The two onResume calls must still
        // produce a single NotificationReceived, carrying the properties as a key/value list.
        controller.newIntent(tap);
        DKLocalNotifications.onResume();
        DKLocalNotifications.onResume();
        assertEquals(List.of("NotificationReceived [chapter, 3] false"), GameNatives.calls);

        // Cancelling id 7 removes both the pending alarm and the notification already on screen.
        DKLocalNotifications.cancelNotifications(new int[] {7});
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());

        assertTrue(DKLocalNotifications.areNotificationsEnabled());
        // OP_POST_NOTIFICATION is a hidden constant, so it is read by reflection.
        int op = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        // Ignoring that app-op for this package is enough to make areNotificationsEnabled return
        // false, with the notification manager left unchanged.
        shadowOf(activity.getSystemService(AppOpsManager.class))
                .setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(DKLocalNotifications.areNotificationsEnabled());
    }
}
