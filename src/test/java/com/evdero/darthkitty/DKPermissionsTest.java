/*
 * Checks DKPermissions' launch-permission flow on ChoicesActivity. On current API levels a
 * rationale dialog comes first. The system request, with code 200 and LAUNCH_PERMISSIONS, follows
 * only the positive button, and once the permission is granted, further requests return false.
 * Below API 33 neither a dialog nor a system prompt appears, yet the launch permissions are
 * recorded as asked. The prefs and the static request set are reset per test so earlier asks don't
 * carry over.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DKPermissionsTest {
    private static ChoicesActivity start() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        // Both the saved permission prefs and the static request set outlive a test. Clearing them
        // makes every test start as if nothing had been asked.
        activity.getSharedPreferences(DKPermissions.PERMISSIONS_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        DKPermissions.m_setOfRequests.clear();
        return activity;
    }

    @Test
    public void rationaleFirstThenTheSystemRequest() {
        ChoicesActivity activity = start();
        assertTrue(DKPermissions.canAskForLaunchPermissions());
        // A true result means a prompt will follow. The dialog is posted to the main looper, hence
        // the idle before looking for it.
        assertTrue(DKPermissions.requestLaunchPermissions());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.launch_permission_rationale), shadowOf(rationale).getMessage());
        // The system request is held back until the player accepts the rationale.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        // The request asks for exactly the launch set, in the same order.
        assertArrayEquals(DKPermissions.LAUNCH_PERMISSIONS, request.requestedPermissions);

        // Granting POST_NOTIFICATIONS alone satisfies hasLaunchPermissions, and a further request
        // then returns false because nothing is left to ask.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(DKPermissions.hasLaunchPermissions());
        assertFalse(DKPermissions.requestLaunchPermissions());
    }

    @Test
    public void belowApi33TheSettingsAreRecordedWithoutAPrompt() {
        ChoicesActivity activity = start();
        // Below API 33 the notification permission is granted while notifications are enabled.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // SDK_INT is changed by reflection and restored in finally, so later tests see the real
        // value even when an assertion here fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            // Even without a prompt the call returns true, and it records the launch permissions
            // as asked.
            assertTrue(DKPermissions.requestLaunchPermissions());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The ask is recorded, so willPermissionsBeAsked treats the launch set as no longer
        // askable.
        assertTrue(DKPermissions.haveAskedLaunchPermissions());
        assertFalse(DKPermissions.willPermissionsBeAsked(DKPermissions.LAUNCH_PERMISSIONS));
    }
}
