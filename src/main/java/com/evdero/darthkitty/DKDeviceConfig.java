/*
 * Holds per-device behaviour flags keyed by a DeviceProps value, filled once when the class loads.
 * The static initializer stores a flag only when one of its listed model names equals the running
 * device's Build.MODEL, or when the device passes the Kindle Fire check. Callers then read flags
 * through checkBoolProp. The map is shared static state, and a later store for the same property
 * replaces the earlier one.
 */
package com.evdero.darthkitty;

import android.os.Build;

import java.util.HashMap;

public class DKDeviceConfig {
    // Per-device cached configurations.
    public static final HashMap s_deviceProps = new HashMap();

    // Device Props
    public static enum DeviceProps {
        kKeyboardBlocksFacebookFeedDialog
    }

    public static boolean checkBoolProp(DeviceProps property) {
        try {
            // A missing property gives false. So does a stored value that isn't a Boolean: the
            // cast throws ClassCastException, which only prints its trace.
            Boolean prop = (Boolean) s_deviceProps.get(property);
            if (prop != null) {
                return prop.booleanValue();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return false;
    }

    public static void addProp(String model, DeviceProps property, Object value) {
        // Model names must match exactly, so "SM-N900" does not cover "SM-N900T", and each variant
        // has to be listed.
        if (!model.equals(Build.MODEL)) {
            return;
        }
        s_deviceProps.put(property, value);
    }

    /**
     * This overload stores the value whatever the device model is.
     */
    public static void addProp(DeviceProps property, Object value) {
        s_deviceProps.put(property, value);
    }

    public static void addProp(String[] models, DeviceProps property, Object value) {
        for (String model : models) {
            addProp(model, property, value);
        }
    }

    public static void setBoolProp(String[] models, DeviceProps property, boolean value) {
        addProp (models, property, new Boolean(value));
    }

    public static boolean isKindleFire()
    {
        // Requires the manufacturer "Amazon" and a model that is exactly "Kindle Fire" or starts
        // with "KF".
        return (Build.MANUFACTURER.equals("Amazon")) && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    static {
        // List of tablet devices.
        final String[] tablets = new String[]{
                "GT-P3100",
                "GT-P3110",
                "GT-P5110",
                "GT-P5113",
        };

        final String[] phones = new String[]{"SM-N900"
                ,"SM-N9000Q"
                ,"SAMSUNG-SM-N900A"
                ,"SCL22"
                ,"SM-N9002"
                ,"SM-N9005"
                ,"SM-N9006"
                ,"SM-N9008"
                ,"SM-N900K"
                ,"SM-N900L"
                ,"SM-N900P"
                ,"SM-N900R4"
                ,"SM-N900S"
                ,"SM-N900T"
                ,"SM-N900V"
                ,"SM-N900W8"
        };

        // On a device whose model is in neither list and that isn't a Kindle Fire, no entry is
        // stored, and checkBoolProp reports false.
        setBoolProp(tablets, DeviceProps.kKeyboardBlocksFacebookFeedDialog, true);
        setBoolProp(phones, DeviceProps.kKeyboardBlocksFacebookFeedDialog, true);

        // Kindle Fire
        if (isKindleFire()) {
            addProp(DeviceProps.kKeyboardBlocksFacebookFeedDialog, Boolean.TRUE);
        }

    }
}
