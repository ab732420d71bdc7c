// Stand-in for the LEGO ID SDK's endpoint configuration (SDK that can't be had here): there are no
// endpoints to fetch, so it completes at once.
package com.lego.android.sdk.legoid;

import android.content.Context;

public class EndpointConfigurator {
    private final Interfaces.IEndpointConfigurator listener;

    public EndpointConfigurator(Interfaces.IEndpointConfigurator listener, Context context, String clientApp) {
        this.listener = listener;
    }

    public void executeRequest() {
        listener.onEndpointConfiguratorComplete();
    }
}
