/*
 * Gathers device and app facts once per process and keeps them in the volatile instance, which
 * getInstance creates with double-checked locking. The constructor first starts the advertising ID
 * lookup, on an AdvertisingIdThread when called on the main looper or inline otherwise. It then
 * reads carrier, screen, app version, orientation and location permission data. readyLatch is
 * released when that lookup finishes, so on the main-thread path advertisingId, limitAdTracking
 * and androidId may still be unset right after construction. ExtraParams reads windowManager and
 * landscape from the instance.
 */
package com.fyber.offerwall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.fyber.Fyber;
import com.fyber.utils.FyberLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public final class HostInfo
{
    public static volatile HostInfo instance;
    public boolean landscape;
    public final String packageName;
    public final String appVersion;
    public String networkOperator;
    public String countryIso;
    public int screenWidth;
    public int screenHeight;
    public float xdpi;
    public float ydpi;
    public String advertisingId;
    public boolean limitAdTracking;
    public String androidId;
    public final ConnectivityManager connectivityManager;
    public LocationManager locationManager;
    public LinkedList locationProviders;
    public WindowManager windowManager;
    public final CountDownLatch readyLatch;
    
    public HostInfo(final Context context) {
        this.landscape = false;
        // Stays true unless the lookup returns a tracking flag.
        this.limitAdTracking = true;
        this.readyLatch = new CountDownLatch(1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AdvertisingIdThread(this, context).start();
        }
        else {
            this.fetchAdvertisingId(context);
        }
        this.networkOperator = "";
        this.countryIso = "";
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        // If reading the carrier data needs a permission the app lacks, both fields keep their
        // empty strings.
        try {
            this.networkOperator = telephonyManager.getNetworkOperatorName();
            this.countryIso = telephonyManager.getNetworkCountryIso();
        }
        catch (SecurityException ex) {}
        ConnectivityManager connectivityManager;
        // When the service lookup throws, connectivityManager is kept as null instead of failing
        // construction.
        try {
            connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        }
        catch (RuntimeException ex2) {
            connectivityManager = null;
        }
        this.connectivityManager = connectivityManager;
        // screenHeight is still 0 in a new object, so this block always runs and windowManager is
        // always set, which the rotation read below depends on.
        if (this.screenHeight == 0) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            this.windowManager = (WindowManager)context.getSystemService("window");
            this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            this.xdpi = displayMetrics.xdpi;
            this.ydpi = displayMetrics.ydpi;
        }
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex3) {
            // An unknown package yields an empty version rather than failing construction.
            versionName = "";
        }
        this.appVersion = versionName;
        final Configuration configuration = context.getResources().getConfiguration();
        final int rotation = this.windowManager.getDefaultDisplay().getRotation();
        // True when the natural orientation is landscape: at rotation 0 or 180 the configuration
        // reports landscape (2), or at 90 or 270 it reports portrait (1). A phone held upright at
        // rotation 0 gives false.
        this.landscape = ((Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) ? (configuration.orientation == 2) : (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) && configuration.orientation == 1);
        final LinkedList<String> locationProviders = new LinkedList<String>();
        // Fine location enables gps and passive, and coarse adds network; with neither permission,
        // locationManager and locationProviders stay null.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
            locationProviders.add("gps");
            locationProviders.add("passive");
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
            locationProviders.add("network");
        }
        if (!locationProviders.isEmpty()) {
            this.locationManager = (LocationManager)context.getSystemService("location");
            this.locationProviders = locationProviders;
        }
        this.packageName = context.getPackageName();
    }
    
    /**
     * Reports false, after printing the stack trace, when CookieManager.getInstance throws.
     */
    public static boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * The volatile read skips locking once the instance is set. The second check under the class
     * lock makes FyberSetup.initialize and construction run only once.
     */
    public static HostInfo getInstance(final Context context) {
        if (HostInfo.instance == null) {
            synchronized (HostInfo.class) {
                if (HostInfo.instance == null) {
                    FyberSetup.initialize(context);
                    HostInfo.instance = new HostInfo(context);
                }
            }
        }
        return HostInfo.instance;
    }
    
    /**
     * Runs on the AdvertisingIdThread or on the constructing thread. Any failure of the
     * AdvertisingIdClient lookup is only logged, which leaves advertisingId null and
     * limitAdTracking true.
     */
    public final void fetchAdvertisingId(final Context context) {
        Fyber.getConfigs().settings.getClass();
        try {
            final AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            this.advertisingId = advertisingIdInfo.getId();
            this.limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
        }
        catch (Throwable t) {
            FyberLogger.e("HostInfo", t.getLocalizedMessage());
        }
        // Falls back to the Android ID when no advertising ID is available.
        if (this.advertisingId == null && (this.androidId = Settings.Secure.getString(context.getContentResolver(), "android_id")) == null) {
            // androidId is read only when advertisingId is null, so it stays null when an
            // advertising ID was found; a missing Android ID becomes an empty string.
            this.androidId = "";
        }
        // Reached after either outcome of the lookup, and it releases any thread awaiting
        // readyLatch.
        this.readyLatch.countDown();
    }
}
