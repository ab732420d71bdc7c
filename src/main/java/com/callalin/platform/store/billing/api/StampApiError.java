package com.callalin.platform.store.billing.api;

/**
 * An error answered by the stamp server ({"error_code", "error", "error_description"}) or made
 * on the way to it.
 */
public class StampApiError extends com.callalin.platform.store.billing.Error {

    public StampApiError(int code, String error, String description) {
        super(code, error, description);
    }
}
