package com.fyber.offerwall;

import java.util.Collections;
import java.util.Map;

/**
 * Base provider; it adds no parameters of its own.
 */
public final class BaseParams implements ParamProvider {
    @Override
    public final Map getParams() {
        return Collections.EMPTY_MAP;
    }
}
