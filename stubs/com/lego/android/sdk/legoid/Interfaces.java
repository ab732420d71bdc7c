// Stand-in for the LEGO ID SDK's callback interfaces (SDK that can't be had here).
package com.lego.android.sdk.legoid;

import com.lego.android.sdk.core.ConnectionErrors;

public final class Interfaces {
    private Interfaces() {
    }

    public interface ICookies {
        void onLEGOIdCookiesNoCookieValue();

        void onLEGOICookiesComplete(String cookies);
    }

    public interface ICurrentUser {
        void onCurrentUserRequestComplete(String result);

        void onCurrentUserRequestCancelled(Boolean success);

        void onCurrentUserRequestFailed(ConnectionErrors error, String errorMsg);
    }

    public interface IEndpointConfigurator {
        void onEndpointConfiguratorComplete();

        void onEndpointConfiguratorFailed(String message);

        void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String errorMsg);

        void onEndpointConfiguratorRequestCancelled(Boolean success);
    }

    public interface ILogin {
        void onLEGOIdLoginDismissed();

        void onLEGOIdLoginConnectionError(ConnectionErrors error, String errorMsg);

        void onLEGOIdLoginComplete(String result);

        void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl);
    }

    public interface ILogout {
        void onLEGOIdLogOutRequestCancelled(Boolean success);

        void onLEGOIdLogOutRequestFailed(ConnectionErrors error, String message);

        void onLEGOIdLogOutComplete(boolean isSuccess);
    }
}
