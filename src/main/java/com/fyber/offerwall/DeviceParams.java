package com.fyber.offerwall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters from the map in params, filled by whoever builds the provider. Without a map it
 * yields no parameters.
 */
public final class DeviceParams implements ParamProvider {
    public final int kind;
    public HashMap<String, String> params;

    public DeviceParams() {
        this(0);
    }

    public DeviceParams(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Map getParams() {
        return this.params != null ? this.params : Collections.EMPTY_MAP;
    }
}
