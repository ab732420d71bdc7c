package com.lanlevel.nxsignal.networking;

/**
 * Receives the outcome of an NxHttpTask: the success callback for every answered request
 * (whatever its status code), the failure callback when no answer could be read.
 */
public interface NxHttpTaskHandler {
    void handleSuccessfulHttpTaskCallback(NxHttpTask task);

    void handleFailedHttpTaskCallback(NxHttpTask task);
}
