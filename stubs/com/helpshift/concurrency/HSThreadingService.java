// Stand-in for the Helpshift SDK's threading service (support SDK that can't be had here): runs tasks one at a
// time on a background thread.
package com.helpshift.concurrency;

import com.helpshift.log.HSLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HSThreadingService {
    private final ExecutorService serial = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HS-serial");
            thread.setDaemon(true);
            return thread;
        }
    });

    public HSThreadingService() {
    }

    public void runSerial(final Runnable runnable) {
        serial.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // Kept on this thread: an escaping error would reach the app's uncaught-exception handler.
                    HSLogger.e("HSThreadingService", "Error running serial task", e);
                }
            }
        });
    }
}
