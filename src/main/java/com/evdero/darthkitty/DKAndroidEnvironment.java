/*
 * Static device and app queries, mostly read fresh from the Cocos2dx context on each call, plus
 * cached values filled from elsewhere. init starts an App Set ID lookup and a background
 * advertising ID lookup and returns at once, so getAppSetId, getAdvertisingIdentifier and
 * isLimitAdTrackingEnabled give "" or false until those finish, or if they fail. The display
 * cutout, display name and crash flag hold only what their setters were given. Fields written from
 * other threads are volatile so readers see the latest write.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.evdero.choices.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DKAndroidEnvironment {
    public final static DKAndroidLogger g_logger = DKAndroidLogger.createLoggerFromClass(DKAndroidEnvironment.class);

    /**
     * Written by the success listener and onPostExecute in init; they stay empty until those
     * lookups succeed.
     */
    public volatile static String g_advertisingId = "";
    public volatile static String g_appSetId = "";
    public volatile static boolean g_isLimitAdTrackingEnabled = false;

    /**
     * Null until setDisplayName is called.
     */
    public static String g_displayName;
    public volatile static boolean g_crashlyticsDidDetectCrashDuringPreviousExecution = false;

    // Supplied through setDisplayCutout().
    public volatile static DisplayCutout g_displayCutout = null;

    /**
     * Keeping the screen on stops the device from dimming and locking while the game runs;
     * enableIdleTimer undoes it.
     */
    public static void disableIdleTimer() {
        Cocos2dxHelper.setKeepScreenOn(true);
    }

    public static void enableIdleTimer() {
        Cocos2dxHelper.setKeepScreenOn(false);
    }

    public static String getAdvertisingIdentifier() {
        return g_advertisingId;
    }

    public static String getAppSetId(){return g_appSetId;}

    /**
     * availMem is in bytes and describes memory free to the whole system, not to this process.
     */
    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    /**
     * Returns the integer versionCode as decimal text, or "" if the package manager can't find
     * this package.
     */
    public static String getBuildString() {
        try {
            Context context = Cocos2dxActivity.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Integer.toString(packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean getCrashlyticsDidDetectCrashDuringPreviousExecution() {
        return g_crashlyticsDidDetectCrashDuringPreviousExecution;
    }

    public static int getDisplayHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) Cocos2dxActivity.getContext().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay()
            .getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static String getDisplayName() {
        return g_displayName;
    }

    public static int getDisplayWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Logs the context at error level on every call.
        Log.e("DKANDROIDENVIRONMENT", "Get context: "+Cocos2dxActivity.getContext());
        ((WindowManager) Cocos2dxActivity.getContext().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay()
            .getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public static int getDisplayXDpi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) Cocos2dxActivity.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // The cast truncates, so an xdpi of 420.9 becomes 420.
        return (int)displayMetrics.xdpi;
    }

    public static String getFacebookAppID(){
        return Cocos2dxActivity.getContext().getString(R.string.facebook_application_id);
    }

    public static long getInstallTimestamp() {
        try{
            Context context = Cocos2dxActivity.getContext();
            // firstInstallTime is in milliseconds; integer division drops the fraction, e.g. 5999
            // ms gives 5 s.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000; // Convert to seconds.
        }catch (Exception e){
            e.printStackTrace();
        }

        // On any failure the current time in seconds is returned instead, so callers can't tell
        // this fallback from a real install time.
        return (new Date()).getTime() / 1000;
    }

    public static String getLocaleString() {
        return Locale.getDefault().toString();
    }

    /**
     * Returns insets in the order top, left, bottom, right, in density-independent units; all four
     * stay 0 below API 28 or when setDisplayCutout has supplied no cutout.
     */
    public static float[] getSafeAreaInsets()
    {
        float insets[] = new float[]{ 0, 0, 0, 0 };

        // DisplayCutout requires Android SDK Level 28 or later.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 28) {
            final DisplayCutout displayCutout = g_displayCutout;
            if (displayCutout != null) {
                final float scale = Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
                // Half a pixel is taken off before dividing by density: a 100 px top inset at
                // density 2.0 gives (100 - 0.5) / 2.0 = 49.75.
                insets = new float[]{(displayCutout.getSafeInsetTop() - 0.5f) / scale,
                                     (displayCutout.getSafeInsetLeft() - 0.5f) / scale,
                                     (displayCutout.getSafeInsetBottom() - 0.5f) / scale,
                                     (displayCutout.getSafeInsetRight() - 0.5f) / scale, };

                g_logger.logDebug(
                        "DisplayCutout : " +
                                "scale = " + scale + ", " +
                                "insets = (" +
                                "top = " + insets[0] + ", left = " + insets[1] + ", " +
                                "bottom = " + insets[2] + ", right = " + insets[3] + ")");
            } else {
                g_logger.logWarn("DisplayCutout not set!");
            }
        } else {
            g_logger.logWarn("SDK " + sdkInt + "does not support DisplayCutout!");
        }

        return insets;
    }

    public static String getSystemVersion() {
        // SDK_INT as text, e.g. "28" on Android 9.
        String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        return sdkVersion;
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: 3825484 kB", and returns
     * bytes: 3825484 × 1024. A unit of "MB" uses 1024 × 1024 instead; any other shape, a bad
     * number or an IOException gives 0.
     */
    public static long getTotalRAMMemInfo() {
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            String[] totrm = load.split("\\s+");
            if( totrm.length >= 3 ){
                if( "MemTotal:".equals(totrm[0]) ){ // sanity check
                    long kb = 0;
                    try{
                        kb = Long.parseLong(totrm[1]);
                    }
                    catch( NumberFormatException e ){
                        e.printStackTrace();
                        return 0;
                    }

                    int multiplier = 1024;
                    if( "MB".equals( totrm[2]) ){
                        multiplier = 1024*1024;
                    }

                    return kb * multiplier; // result in bytes
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the file on every path, including the early returns inside
            // the try.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return 0;
    }

    public static long getTotalRam() {
        ActivityManager activityManager = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getUsedMemory() {
        // getPss reports kilobytes; the long literal keeps the byte multiplication in long
        // arithmetic.
        long usedMemory = Debug.getPss() * 1024L;
        return usedMemory;
    }

    public static String getVersionString() {
        try {
            Context context = Cocos2dxActivity.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isLimitAdTrackingEnabled() {
        return g_isLimitAdTrackingEnabled;
    }

    /**
     * Connecting counts as available; false when there is no ConnectivityManager or no active
     * network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting()) ;
    }

    public static void setCrashlyticsDidDetectCrashDuringPreviousExecution(boolean didCrash) {
        g_crashlyticsDidDetectCrashDuringPreviousExecution = didCrash;
    }

    /**
     * Must be called before getSafeAreaInsets for the insets to be non-zero; passing null sends
     * getSafeAreaInsets back to its zero result.
     */
    public static void setDisplayCutout(DisplayCutout displayCutout) {

        g_displayCutout = displayCutout;
    }

    public static void setDisplayName(String displayName) {
        g_displayName = displayName;
    }

    /**
     * Both lookups run asynchronously, so the cached ids are not ready when this returns.
     */
    public static void init(Activity activity) {

        //Check for AppSet ID
        final AppSetIdClient appSetIdClient = AppSet.getClient(activity.getApplicationContext());
        // If either step yields null the App Set lookup is skipped and g_appSetId stays as it was.
        if (appSetIdClient != null) {
            final Task<AppSetIdInfo> appSetIdInfoTask = appSetIdClient.getAppSetIdInfo();
            if (appSetIdInfoTask != null) {
                // Only success is handled; on failure g_appSetId keeps its previous value.
                appSetIdInfoTask.addOnSuccessListener((appsetid) -> g_appSetId = appsetid.getId());
            }
        }

        //Check for Advertising ID
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            // getAdvertisingIdInfo blocks on Google Play services, so it runs here on the
            // AsyncTask's worker thread rather than the main thread.
            @Override
            protected AdvertisingIdClient.Info doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    g_logger.logDebug("AAID: " + adInfo.getId());
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    g_logger.logWarn("Unable to get advertising id");
                } catch (IOException e) {
                    g_logger.logWarn("Unable to get advertising id");
                } catch (GooglePlayServicesRepairableException e) {
                    g_logger.logWarn("Unable to get advertising id");
                }
                // Each caught exception leaves adInfo null, so this warning follows the one
                // already logged in the catch.
                if (adInfo == null) {
                    g_logger.logWarn("Unable to get advertising id");
                }
                return adInfo != null ? adInfo : null;
            }

            // onPostExecute runs on the main thread; a null result leaves both cached values as
            // they were.
            @Override
            protected void onPostExecute(AdvertisingIdClient.Info result) {
                if (result != null) {
                    g_advertisingId = result.getId();
                    g_isLimitAdTrackingEnabled = result.isLimitAdTrackingEnabled();
                }

                return;
            }
        }.execute();
    }
}
