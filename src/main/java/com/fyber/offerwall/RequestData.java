package com.fyber.offerwall;

import java.util.HashMap;

/**
 * What one run of the offer-wall request task produces: the URL builder, the built URL and the
 * user-data headers (key "X-User-Data").
 */
public final class RequestData {
    public String url;
    public UrlBuilder urlBuilder;
    public HashMap userData;
}
