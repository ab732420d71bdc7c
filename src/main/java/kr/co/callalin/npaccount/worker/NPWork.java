/*
 * Runs queued requests one at a time on a background thread. run adds to a queue bounded at 10. It
 * starts a worker only when it flips nowWorking from false to true, so at most one polling loop
 * runs at once.
 */
package kr.co.callalin.npaccount.worker;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.toy.api.request.NXToyRequest;

public class NPWork {
    AtomicBoolean nowWorking;
    BlockingQueue<NXToyRequest> workQueue;
    NXToyRequest prevRequest = null;

    final Context context;
    public NPWork(Context context) {
        this.context = context;
        nowWorking = new AtomicBoolean(false);
        workQueue = new ArrayBlockingQueue<>( 10 );
    }

    public void run(NXToyRequest request) {

        // add throws IllegalStateException when 10 requests are already queued.
        workQueue.add(request);

        if(nowWorking.compareAndSet(false, true)) {
            pollingJobs();
        } else {
            NXLog.debug("NPWork just add request");
        }
    }

    private void pollingJobs() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Stops at the first null or failed result or thrown exception. Requests still
                // queued wait until the next run() call starts a new thread.
                while(null != (prevRequest = workQueue.poll())) {
                    try {
                        prevRequest.callRESTApiSync(context);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        break;
                    }

                    if(prevRequest.getResult() == null) {
                        break;
                    }

                    if(!prevRequest.getResult().isSuccess()) {
                        break;
                    }
                }

                // prevRequest is null only when the loop ended on an empty queue. After the flag
                // is cleared, a request added since that last poll would otherwise wait for
                // another run, so a new worker is started for it. The compareAndSet keeps a
                // concurrent run from also starting one.
                final boolean drained = (prevRequest == null);
                nowWorking.set(false);
                if(drained && !workQueue.isEmpty() && nowWorking.compareAndSet(false, true)) {
                    pollingJobs();
                }
            }
        }).start();
    }
}
