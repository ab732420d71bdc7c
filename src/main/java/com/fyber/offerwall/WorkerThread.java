package com.fyber.offerwall;

import kotlin.Unit;

import okio.AsyncTimeout;
import okio.Okio;

/**
 * kind 0 wraps a pool Runnable at background priority. kind 1 is the named okio timeout watchdog.
 */
public final class WorkerThread extends Thread {
    public final int kind;

    public WorkerThread(final Runnable runnable) {
        super(runnable);
        this.kind = 0;
    }

    public WorkerThread(String name) {
        super(name);
        this.kind = 1;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // 10 is Android's background thread priority, which keeps pool work below the UI
                // thread.
                android.os.Process.setThreadPriority(10);
                super.run();
                return;
            }
            default: {
                // Fires expired okio timeouts; stops once the queue reports idle.
                while (true) {
                    // An interrupt only restarts the wait.
                    try {
                        while (true) {
                            AsyncTimeout asyncTimeout = null;
                            synchronized (AsyncTimeout.class) {
                                AsyncTimeout _head = AsyncTimeout.head;
                                asyncTimeout = Okio.awaitTimeout$okio();
                                // Getting the head node back means the queue stayed idle, so head
                                // is cleared and this thread ends. A later timeout needs a new
                                // watchdog.
                                if (asyncTimeout == AsyncTimeout.head) {
                                    AsyncTimeout.head = null;
                                    return;
                                }
                                Unit unit = Unit.INSTANCE;
                            }
                            if (asyncTimeout != null) {
                                // timedOut() runs outside the lock, so a slow callback does not
                                // hold the AsyncTimeout class lock.
                                asyncTimeout.timedOut();
                            }
                        }
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
    }
}
