// Stand-in for the LEGO ID SDK's connection error kinds (SDK that can't be had here).
package com.lego.android.sdk.core;

public enum ConnectionErrors {
    ResponseError,
    HttpConnectionTimeout,
    SocketTimeout
}
