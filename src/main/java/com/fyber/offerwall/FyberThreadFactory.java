/*
 * Thread factory that wraps each pooled Runnable in a background-priority WorkerThread named
 * FyberExecutorThread.
 */
package com.fyber.offerwall;

import java.util.concurrent.ThreadFactory;

public final class FyberThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(final Runnable runnable) {
        final WorkerThread workerThread = new WorkerThread(runnable);
        workerThread.setName("FyberExecutorThread");
        return (Thread)workerThread;
    }
}
