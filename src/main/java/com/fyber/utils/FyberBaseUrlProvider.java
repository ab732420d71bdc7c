package com.fyber.utils;

public final class FyberBaseUrlProvider {

    /**
     * Shared instance, created once when the class is first initialized.
     */
    public static FyberBaseUrlProvider b = new FyberBaseUrlProvider();

    public FyberBaseUrlProvider$a a;

    public FyberBaseUrlProvider() {
        this.a = new FyberBaseUrlProvider$a();
    }

}
