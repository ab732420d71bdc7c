/*
 * A lazily created single instance that returns device and OS strings from android.os.Build, plus
 * a fixed platform name.
 */
package com.lanlevel.nxsignal.utils;

import android.os.Build;

/**
 * The device fields sent with every event and error report, read from android.os.Build.
 */
public class NxDeviceInfo {
    private static NxDeviceInfo sharedInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NxDeviceInfo getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxDeviceInfo();
        }
        return sharedInstance;
    }

    private NxDeviceInfo() {
    }

    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOSPlatform() {
        return "android";
    }

    public String getOSName() {
        // Prefixes the release string, so a release of "14" gives "Android 14".
        return "Android " + Build.VERSION.RELEASE;
    }
}
