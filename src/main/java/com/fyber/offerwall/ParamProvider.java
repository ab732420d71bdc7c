package com.fyber.offerwall;

import java.util.Map;

/**
 * One source of request URL parameters, registered in UrlBuilder.providers.
 */
public interface ParamProvider {
    Map getParams();
}
