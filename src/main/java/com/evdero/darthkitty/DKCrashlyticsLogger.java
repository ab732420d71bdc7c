/*
 * Sends app log messages and error reports to Firebase Crashlytics, and from the static helpers
 * also to a native error reporter. Instance methods tag each message with its level and add it to
 * the Crashlytics log. The static helpers first leave a Crashlytics breadcrumb, then call
 * AppNativeCalls.AppNativeCallsReportError with a function name, a type code and the message. Each
 * static step sits in its own catch-all block, so a failure in one step doesn't stop the other and
 * doesn't reach the caller.
 */
package com.evdero.darthkitty;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdero.choices.AppNativeCalls;

/**
 * Crashlytics logger implementation.
 */
public class DKCrashlyticsLogger implements ILogger {
    public final FirebaseCrashlytics crashlytics;

    public DKCrashlyticsLogger() {
        // Unlike the static helpers, nothing here catches errors, so a failure from getInstance
        // reaches whoever constructs the logger.
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void logDebug(String str) {
        crashlytics.log(String.format("Debug: %s", str));
    }

    @Override
    public void logError(String str) {
        crashlytics.log(String.format("Error: %s", str));
    }

    @Override
    public void logInfo(String str) {
        crashlytics.log(String.format("Info: %s", str));
    }

    @Override
    public void logWarn(String str) {
        crashlytics.log(String.format("Warn: %s", str));
    }

    static public void reportError(String func, String msg) {
        // reportError and the two-argument reportWarn both pass type code 0. The native call gets
        // the message without the "Error: " prefix used in the breadcrumb.
        breadcrumb("Error: " + msg);
        try
        {
            AppNativeCalls.AppNativeCallsReportError(func, 0, msg);
        }
        catch (Throwable t) {}
    }

    static public void reportWarn(String func, String msg) {
        reportWarn(0, func, msg);
    }

    static public void report(String func, String msg, Throwable e) {
        report(func, 0, msg, e);
    }

    static public void breadcrumb(String msg) {
        try
        {
            FirebaseCrashlytics.getInstance().log(msg);
        }
        catch (Throwable t) {}
    }

    static public void reportWarn (int iType, String func, String msg) {

        breadcrumb("Warn: " + msg);
        // The native reporter gets the prefixed text, so "x" arrives as "Warn: x".
        msg = "Warn: " + msg;

        try
        {
            AppNativeCalls.AppNativeCallsReportError(func, iType, msg);
        }
        catch (Throwable t) {}
    }

    static public void report (String func, int iType, String msg, Throwable e) {
        try
        {
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.log("Error: " + msg);
            if (e != null)
                fc.recordException(e);
        }
        catch (Throwable t) {}

        // The throwable's string form is added only for the native report, e.g. "save failed"
        // becomes "save failed: " followed by e.toString(). The Crashlytics log line keeps the
        // bare message, and the exception is recorded there separately.
        if (e != null)
            msg += ": "+e;

        try
        {
            AppNativeCalls.AppNativeCallsReportError(func, iType, msg);
        }
        catch (Throwable t) {}
    }

}
