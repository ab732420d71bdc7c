package com.fyber.offerwall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK parameters from the map in params. Without a map it yields no parameters.
 */
public final class SdkParams implements ParamProvider {
    // Optional SDK features this build reports in "sdk_features"; the stand-in SDK has none.
    public static final String[] features = {};

    public final int kind;
    public HashMap<String, String> params;

    public SdkParams(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Map getParams() {
        return this.params != null ? this.params : Collections.EMPTY_MAP;
    }
}
