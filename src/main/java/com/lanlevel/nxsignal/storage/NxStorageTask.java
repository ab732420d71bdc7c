package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.queue.NxTaskStatus;

/**
 * A file load or save run on NxStorage's queue. The file lives at storagePath + "." + fileName,
 * the same path NxStorage.getStorageFilePath gives.
 */
public abstract class NxStorageTask implements NxTaskStatus, Runnable {

    public enum StorageTaskType {
        LOAD,
        SAVE
    }

    private final StorageTaskType type;
    private final String storagePath;
    private final String fileName;

    protected NxStorageTask(StorageTaskType type, String storagePath, String fileName) {
        this.type = type;
        this.storagePath = storagePath;
        this.fileName = fileName;
    }

    public String getPath() {
        return storagePath + "." + fileName;
    }
}
