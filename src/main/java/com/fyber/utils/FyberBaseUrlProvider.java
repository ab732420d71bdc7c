package com.fyber.utils;

import java.util.HashMap;

public final class FyberBaseUrlProvider {

    /**
     * Shared instance, created once when the class is first initialized.
     */
    public static FyberBaseUrlProvider instance = new FyberBaseUrlProvider();

    public BaseUrls baseUrls;

    public FyberBaseUrlProvider() {
        this.baseUrls = new BaseUrls();
    }

    /**
     * Base URL per product key; "ofw" is the offer wall.
     */
    public static final class BaseUrls extends HashMap<String, String> {
        public BaseUrls() {
            put("ofw", "https://offer.fyber.com/mobile");
        }
    }

}
