package com.lanlevel.nxsignal;

/**
 * The launch_type of a "launch" event: the SDK starting, the app coming back to the foreground,
 * or a player signing in.
 */
public enum NxLaunchType {
    COLD_START,
    RESUME,
    LOGIN
}
