/*
 * Checks that results arriving at ChoicesActivity reach the right handler. A Facebook login result
 * becomes DKFacebook's cancel callback, and a permission result is stored by DKPermissions.
 * ShadowDKFacebook replaces DKFacebook.onLoginCancel, so the call is recorded in a list.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdero.darthkitty.DKFacebook;
import com.evdero.darthkitty.DKPermissions;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChoicesResultRoutingTest.ShadowDKFacebook.class)
public class ChoicesResultRoutingTest {
    /** Records what reaches the game through DKFacebook's natives. */
    @Implements(DKFacebook.class)
    public static class ShadowDKFacebook {
        /**
         * Static and shared between tests; it is cleared after the activity is set up, so only
         * calls caused by the result under test remain.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public static void onLoginCancel() {
            calls.add("cancel");
        }
    }

    @Test
    public void activityResultReachesTheFacebookLoginCallback() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        ShadowDKFacebook.calls.clear();
        // Facebook's login request code together with RESULT_CANCELED maps to exactly one cancel
        // call.
        activity.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), ShadowDKFacebook.calls);
    }

    @Test
    public void permissionResultIsRecordedByDKPermissions() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        // m_setOfRequests is static; clearing it makes haveAskedLaunchPermissions start out false.
        DKPermissions.m_setOfRequests.clear();
        assertFalse(DKPermissions.haveAskedLaunchPermissions());
        // Request code 200 with a single denied result (-1) still counts as asked, so the launch
        // permissions are not requested again.
        activity.onRequestPermissionsResult(200, DKPermissions.LAUNCH_PERMISSIONS, new int[] {-1});
        assertTrue(DKPermissions.haveAskedLaunchPermissions());
        assertFalse(DKPermissions.willPermissionsBeAsked(DKPermissions.LAUNCH_PERMISSIONS));
    }
}
