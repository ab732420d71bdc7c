/*
 * Thin ThreadPoolExecutor subclass whose constructor forwards every argument unchanged; poolSize
 * is computed once at class load as twice the processor count plus one, so four cores give 9.
 */
package com.fyber.offerwall;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FyberExecutor extends ThreadPoolExecutor {
    public static final int poolSize;

    static {
        poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    }

    public FyberExecutor(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime, final TimeUnit timeUnit, final BlockingQueue blockingQueue, final ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory);
    }
}
