/*
 * Checks that ChoicesActivity forwards onActivityResult and onRequestPermissionsResult to the
 * account SDK's result and permission managers, which then run the callbacks registered under the
 * matching request codes 4242 and 4343.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's activity hands activity and permission results to the account SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class ChoicesAccountSdkResultsTest {
    @Test
    public void activityAndPermissionResultsReachTheAccountSdk() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        // -100 matches neither RESULT_OK nor a permission result, so a callback that never runs
        // makes the assertions fail.
        int[] got = {-100, -100};
        NPActivityResultManager.getInstance().registerActivityResultCallback(4242, (requestCode, resultCode, data) -> got[0] = resultCode);
        String[] camera = {Manifest.permission.CAMERA};
        // Request code 4343 ties this callback to the permission result delivered below; grants[0]
        // is the camera permission's outcome.
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, camera, 4343, null, (requestCode, permissions, grants) -> got[1] = grants[0]);

        activity.onActivityResult(4242, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(4343, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_OK, got[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, got[1]);
    }
}
