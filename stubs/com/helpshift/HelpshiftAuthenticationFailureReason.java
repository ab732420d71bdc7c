// Stand-in for the Helpshift SDK's authentication failure reasons (support SDK that can't be had here).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN,
    UNKNOWN
}
