package com.fyber.offerwall;

/**
 * Two-field holder of an offer-wall request. A requester's holder keeps its callback holder and
 * its ModeDispatchTask in value; a callback holder keeps the RequestCallback in value.
 */
public final class RequestHolder {
    public final Object callbackHolder;
    public final Object value;

    public RequestHolder(final Object callbackHolder, final Object value) {
        this.callbackHolder = callbackHolder;
        this.value = value;
    }
}
