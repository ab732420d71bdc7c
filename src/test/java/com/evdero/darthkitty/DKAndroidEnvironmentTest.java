/*
 * These tests read device and app facts through DKAndroidEnvironment's static getters after a full
 * ChoicesActivity setup. They then change the display cutout, network state, screen-on flag and
 * default locale, and check that each getter follows. Ad and app-set identifiers come from static
 * testInfo fields, which are set before setup and cleared afterwards. A second test checks that a
 * device property set for a list of models applies only when that list includes Build.MODEL.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;

import com.evdero.choices.ChoicesActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DKAndroidEnvironmentTest {
    @Test
    public void deviceAndAppFactsForTheGame() {
        AdvertisingIdClient.testInfo = new AdvertisingIdClient.Info("ad-1", true);
        AppSet.testInfo = new AppSetIdInfo("set-1", 1);
        // Runs paused AsyncTask work inline on the calling thread, so the identifier lookups
        // finish within setup and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChoicesActivity activity;
        try {
            // The identifiers are read during setup and the looper idle, which is why the test
            // fields can be cleared right after.
            activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally so a failed setup does not leave them set for later tests.
            AdvertisingIdClient.testInfo = null;
            AppSet.testInfo = null;
        }
        assertEquals("ad-1", DKAndroidEnvironment.getAdvertisingIdentifier());
        assertTrue(DKAndroidEnvironment.isLimitAdTrackingEnabled());
        assertEquals("set-1", DKAndroidEnvironment.getAppSetId());
        assertEquals("Choices", DKAndroidEnvironment.getDisplayName());
        assertEquals("1.0", DKAndroidEnvironment.getVersionString());
        assertEquals("1", DKAndroidEnvironment.getBuildString());
        // The system version is the SDK level as a decimal string.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), DKAndroidEnvironment.getSystemVersion());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DKAndroidEnvironment.getDisplayWidth());

        // Safe-area insets: top, left, bottom, right in dp, less half a pixel.
        DKAndroidEnvironment.setDisplayCutout(null);
        // With no cutout, all four insets are exactly 0.
        assertArrayEquals(new float[] {0, 0, 0, 0}, DKAndroidEnvironment.getSafeAreaInsets(), 0f);
        float density = activity.getResources().getDisplayMetrics().density;
        // Insets.of takes left, top, right, bottom, so this cutout is 84 px at the top and 20 px
        // at the bottom. At density 2.0 the top inset would be 83.5 / 2 = 41.75 dp.
        DKAndroidEnvironment.setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 20), null, null, null, null));
        float[] insets = DKAndroidEnvironment.getSafeAreaInsets();
        assertEquals(83.5f / density, insets[0], 1e-4f);
        assertEquals(19.5f / density, insets[2], 1e-4f);
        // Cleared so later code sees no cutout.
        DKAndroidEnvironment.setDisplayCutout(null);

        assertTrue(DKAndroidEnvironment.isNetworkAvailable());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network info, the check reports no network.
        assertFalse(DKAndroidEnvironment.isNetworkAvailable());

        DKAndroidEnvironment.disableIdleTimer();
        shadowOf(Looper.getMainLooper()).idle();
        // Disabling the idle timer sets keep-screen-on on the GL surface view; the change is seen
        // only after the looper idles.
        assertTrue(activity.getGLSurfaceView().getKeepScreenOn());
        DKAndroidEnvironment.enableIdleTimer();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getGLSurfaceView().getKeepScreenOn());

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // The device language is the three-letter ISO code, while the locale string joins
            // language and country with an underscore.
            assertEquals("fra", DKLocale.getDeviceLanguage());
            assertEquals("fr_FR", DKAndroidEnvironment.getLocaleString());
        } finally {
            // Restores the default so other tests keep their locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void deviceConfigStoresPropsOnlyForTheRunningModel() {
        DKDeviceConfig.DeviceProps prop = DKDeviceConfig.DeviceProps.kKeyboardBlocksFacebookFeedDialog;
        assertFalse(DKDeviceConfig.checkBoolProp(prop));
        DKDeviceConfig.setBoolProp(new String[] {"GT-P3100"}, prop, true);
        // A model list without the running model leaves the prop unset.
        assertFalse(DKDeviceConfig.checkBoolProp(prop));
        DKDeviceConfig.setBoolProp(new String[] {"GT-P3100", Build.MODEL}, prop, true);
        assertTrue(DKDeviceConfig.checkBoolProp(prop));
        // Props are held statically, so clearing them keeps this one from leaking into other
        // tests.
        DKDeviceConfig.s_deviceProps.clear();
    }
}
