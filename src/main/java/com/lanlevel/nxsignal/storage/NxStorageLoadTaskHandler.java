/*
 * Callbacks for an NxStorageLoadTask, one on success and one on failure.
 */
package com.lanlevel.nxsignal.storage;

public interface NxStorageLoadTaskHandler {
    void handleSuccessfulLoadTaskCallback(NxStorageLoadTask task);

    void handleFailedLoadTaskCallback(NxStorageLoadTask task);
}
