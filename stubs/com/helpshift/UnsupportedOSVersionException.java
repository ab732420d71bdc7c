// Stand-in for the Helpshift SDK's UnsupportedOSVersionException (support SDK that can't be had here).
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
