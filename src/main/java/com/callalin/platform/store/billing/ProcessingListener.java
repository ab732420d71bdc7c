package com.callalin.platform.store.billing;

/** Told of a transaction just before each of its order states runs (Processor). */
public interface ProcessingListener {
    void willProcess(Transaction transaction);
}
