// Stand-in for the LEGO ID SDK's logout request (sign-in SDK that can't be had here): completes at once; the
// caller then deletes the session cookies.
package com.lego.android.sdk.legoid;

import android.content.Context;

public class Logout {
    private final Interfaces.ILogout listener;

    public Logout(Context context, Interfaces.ILogout listener) {
        this.listener = listener;
    }

    public void executeRequest() {
        listener.onLEGOIdLogOutComplete(true);
    }
}
