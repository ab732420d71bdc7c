// Stand-in for the Adjust attribution SDK (not available here): log levels used by the app.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
