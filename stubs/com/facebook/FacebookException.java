// Stand-in for the Facebook SDK's FacebookException (sign-in/analytics SDK that can't be had here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
