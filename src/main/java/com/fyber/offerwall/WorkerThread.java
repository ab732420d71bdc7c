/*
 * Pool thread that sets its own priority to 10 with Process.setThreadPriority and then runs the
 * wrapped Runnable; the only constructor fixes kind at 0.
 */
package com.fyber.offerwall;

/**
 * kind 0 wraps a pool Runnable at background priority.
 */
public final class WorkerThread extends Thread {
    public final int kind;

    public WorkerThread(final Runnable runnable) {
        super(runnable);
        this.kind = 0;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                android.os.Process.setThreadPriority(10);
                super.run();
                return;
            }
        }
    }
}
