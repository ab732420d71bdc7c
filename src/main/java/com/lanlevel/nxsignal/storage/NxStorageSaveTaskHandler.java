/*
 * Callbacks for an NxStorageSaveTask, one on success and one on failure.
 */
package com.lanlevel.nxsignal.storage;

public interface NxStorageSaveTaskHandler {
    void handleSuccessfulSaveTaskCallback(NxStorageSaveTask task);

    void handleFailedSaveTaskCallback(NxStorageSaveTask task);
}
