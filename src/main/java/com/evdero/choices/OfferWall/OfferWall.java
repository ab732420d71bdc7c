/*
 * A static entry point that native code drives to run one offer wall. initOfferWallAsync parses a
 * pipe-separated parameter string, creates the shared vendor instance once under a class lock and
 * starts its initialization. openOfferWallAsync and offerWallExited forward to that instance, so
 * they depend on initOfferWallAsync having run first. reportActionOccurence and reportStateChange
 * pass enum codes back through the two native methods, and every entry point hands caught
 * Exception and LinkageError to reportSafely instead of throwing.
 */
package com.evdero.choices.OfferWall;

import com.evdero.choices.OfferWall.VendorImplementations.WelsaVelOfferWall;
import com.evdero.darthkitty.DKAndroidLogger;
import com.evdero.darthkitty.DKCrashlyticsLogger;

public abstract class OfferWall {

    /**
     * Request code that WelsaVelOfferWall passes to startActivityForResult when it opens the offer
     * wall.
     */
    public static final int OFFER_WALL_HANDLE = 1973;
    public static final DKAndroidLogger m_logger = DKAndroidLogger.createLoggerFromClass(OfferWall.class);
    public OfferWallParams offerWallParams;

    /**
     * Native code is sent getNumVal, not ordinal(), so reordering constants keeps the codes while
     * editing a number changes them.
     */
    public enum ACTIONS {
        NONE(10),
        OPEN(11),
        CLOSED(12);

        private int numVal;

        ACTIONS(int num)
        {
            numVal = num;
        }

        public int getNumVal()
        {
            return numVal;
        }
    }

    public enum STATES {
        UNKNOWN(0),
        INITIALIZING(1),
        READY(2),
        ERROR(3);

        private int numVal;

        STATES(int num)
        {
            numVal = num;
        }

        public int getNumVal()
        {
            return numVal;
        }
    }

    /**
     * Set only by manufacture; while null, openOfferWallAsync and offerWallExited throw
     * NullPointerException, which their catch blocks report.
     */
    public static WelsaVelOfferWall g_instance = null;

    public abstract boolean initializeAsync();

    public abstract void onOfferWallExited();

    public abstract boolean openAsync();

    public static void initOfferWallAsync(String param) {
        try {
            OfferWallParams params = new OfferWallParams(param);

            // Check and creation share one lock so concurrent first calls build a single instance;
            // initializeAsync runs outside the lock and again on every later call.
            synchronized (OfferWall.class) {
                if (g_instance == null) {
                    manufacture(params);
                }
            }

            g_instance.initializeAsync();
        }
        catch(Exception | LinkageError e) {
            // LinkageError is caught too, so a NoClassDefFoundError while loading the vendor
            // classes is reported rather than thrown to the caller.
            reportSafely("OfferWall.initOfferWallAsync", 0, "OfferWall initOfferWallAsync failed", e);
        }
    }

    /**
     * Any other vendor string throws IllegalArgumentException and leaves g_instance unchanged.
     */
    public static void manufacture(OfferWallParams params) {
        if(params.getOfferWallVendor().compareTo("DIGITAL_TURBINE") == 0) {
            g_instance = new WelsaVelOfferWall(params);
        } else {
            throw new IllegalArgumentException("Unsupported Offer Wall Vendor [" + params.getOfferWallVendor() + "] ");
        }

    }

    public static void offerWallExited() {
        try {
            g_instance.onOfferWallExited();
        }
        catch (Exception | LinkageError e) {
            reportSafely("OfferWall.offerWallExited", 0, "OfferWall offerWallExited failed", e);
        }
    }

    public static void openOfferWallAsync() {
        try {
            g_instance.openAsync();
        }
        catch (Exception | LinkageError e) {
            reportSafely("OfferWall.openOfferWallAsync", 0, "OfferWall openOfferWallAsync failed", e);
        }
    }

    public static void reportActionOccurence(ACTIONS action) {
        try {
            AppNativeOnOfferWallActionWithInt(action.getNumVal());
        }
        catch (Exception | LinkageError e) {
            reportSafely("OfferWall.reportActionOccurence", action.getNumVal(),
                    "OfferWall reportActionOccurence failed action=" + action, e);
        }
    }

    /**
     * The crash report call is not guarded, while any Throwable from the local log call is
     * swallowed so logging can't raise a second failure.
     */
    public static void reportSafely(String method, int extra, String message, Throwable e) {
        DKCrashlyticsLogger.report(method, extra, message, e);
        try {
            m_logger.logError(message + ": " + e);
        }
        catch (Throwable ignored) {
        }
    }

    public static void reportStateChange(STATES state) {
        try {
            AppNativeOnOfferWallStateChangeWithInt(state.getNumVal());
        }
        catch (Exception | LinkageError e) {
            reportSafely("OfferWall.reportStateChange", state.getNumVal(),
                    "OfferWall reportStateChange failed state=" + state, e);
        }
    }

    public static native void AppNativeOnOfferWallActionWithInt(final int action);

    public static native void AppNativeOnOfferWallStateChangeWithInt(final int state);
}
