package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.gcm.NXGcmIntentService;
import kr.co.callalin.toy.android.ui.Screens;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Local pushes the game schedules through the bridge (an alarm, then the local-push receiver and
 * NXGcmIntentService.onLocalPush), and push messages through the manifest's push receiver and
 * service: handed to the game or shown as a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class NPABridgePushTest {
    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Cocos2dxGLSurfaceView(activity);
        NPAForCocos2dx.getInstance(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        Screens.forgetSdk();
    }

    private List<Notification> notifications() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A push message as the push service broadcasts it; the receiver hands it to NXGcmIntentService. */
    private void receivePush(int id, String meta, boolean force) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("id", String.valueOf(id)).putExtra("title", "News").putExtra("msg", "Event").putExtra("meta", meta);
        if (force) {
            push.putExtra("isForce", "1");
        }
        activity.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NXGcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(NXGcmIntentService.class, started).create().handleIntent();
    }

    @Test
    public void localPushIsScheduledDeliveredAndCancelled() throws Exception {
        NPAForCocos2dx.dispatchLocalPushWithJson("{\"id\":7,\"sec\":60,\"title\":\"Energy\",\"msg\":\"Full\",\"meta\":\"energy=full\"}");
        // The game is in front: the push is handed to it, not shown.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("energy=full"), Screens.Natives.pushes);
        assertTrue(notifications().isEmpty());

        NPAForCocos2dx.dispatchLocalPushWithJson("{\"id\":8,\"sec\":60,\"title\":\"a\",\"msg\":\"a\",\"meta\":\"a\"}");
        NPAForCocos2dx.dispatchLocalPushWithJson("{\"id\":9,\"sec\":100,\"title\":\"b\",\"msg\":\"b\",\"meta\":\"b\"}");
        NPAForCocos2dx.dispatchLocalPushWithJson("{\"id\":10,\"sec\":300,\"title\":\"c\",\"msg\":\"c\",\"meta\":\"c\"}");
        NPAForCocos2dx.cancelLocalPush(8);
        // The two left are 200 s apart: ids 9 and 10.
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(2, left.size());
        assertEquals(200000, Math.abs(left.get(1).triggerAtTime - left.get(0).triggerAtTime));
        NPAForCocos2dx.cancelAllLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushMessageReachesTheGameThroughTheReceiverAndService() {
        receivePush(5, "{\"event\":\"e1\"}", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("{\"event\":\"e1\"}"), Screens.Natives.pushes);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushIsShownWhenTheGameIsBehindForcedOrNotRunning() throws Exception {
        // A local push while the app is in the background is shown, not handed to the game.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        NPAForCocos2dx.dispatchLocalPushWithJson("{\"id\":7,\"sec\":60,\"title\":\"Energy\",\"msg\":\"Full\",\"meta\":\"energy=full\"}");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Screens.Natives.pushes.isEmpty());

        // A forced push message goes to the game and is shown too.
        receivePush(5, "m1", true);
        assertEquals(Collections.singletonList("m1"), Screens.Natives.pushes);
        assertEquals(2, notifications().size());

        // With the game not started, a push message is only shown.
        Screens.forgetSdk();
        receivePush(6, "m2", false);
        assertEquals(3, notifications().size());
        assertTrue(Screens.Natives.pushes.isEmpty());
    }
}
