package com.evdero.iab;

/**
 * Posted by ConsumeAckListener: hands the consume or acknowledge result to its listener.
 */
public final class ConsumeFinishedTask implements Runnable {
    public final ConsumeAckListener ackListener;
    public final IabResult result;

    public ConsumeFinishedTask(ConsumeAckListener ackListener, IabResult result) {
        this.ackListener = ackListener;
        this.result = result;
    }

    @Override
    public final void run() {
        this.ackListener.listener.onConsumeFinished(this.ackListener.purchase, this.result);
    }
}
