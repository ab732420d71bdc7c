package com.lanlevel.nxsignal.logging;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's log. Messages at or above the log level go to the console (android.util.Log) when
 * console output is on. Errors and fatal errors also go to NxErrorHandler, which reports them to
 * the analytics server once its error channel is set up, whatever the console settings.
 * A message is formatted with String.format only when arguments are given, since many callers
 * pass ready-made text that may hold a '%'.
 */
public class NxLogger {
    private static volatile int logLevel = Log.INFO;
    private static volatile boolean outputToConsole = false;

    private NxLogger() {
    }

    /**
     * Sets the level by name: verbose, debug, info, warn, error, fatal, or none. Any other name
     * keeps info.
     */
    public static void setLogLevel(String level) {
        String name = level == null ? "" : level.toLowerCase(Locale.US);
        switch (name) {
            case "verbose": logLevel = Log.VERBOSE; break;
            case "debug": logLevel = Log.DEBUG; break;
            case "warn": case "warning": logLevel = Log.WARN; break;
            case "error": logLevel = Log.ERROR; break;
            case "fatal": logLevel = Log.ASSERT; break;
            case "none": case "off": logLevel = Log.ASSERT + 1; break;
            default: logLevel = Log.INFO; break;
        }
    }

    public static void setOutputToConsole(boolean enabled) {
        outputToConsole = enabled;
    }

    public static void verbose(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        String message = log(Log.ERROR, tag, format, args);
        NxErrorHandler.getInstance().sendError("[" + tag + "] " + message, Log.ERROR);
    }

    public static void fatal(String tag, String format, Object... args) {
        String message = log(Log.ASSERT, tag, format, args);
        NxErrorHandler.getInstance().sendError("[" + tag + "] " + message, Log.ASSERT);
    }

    private static String log(int priority, String tag, String format, Object... args) {
        String message = format;
        if (args != null && args.length > 0) {
            try {
                message = String.format(Locale.US, format, args);
            } catch (IllegalFormatException e) {
                message = format;
            }
        }
        if (outputToConsole && priority >= logLevel) {
            Log.println(priority, tag, message);
        }
        return message;
    }
}
