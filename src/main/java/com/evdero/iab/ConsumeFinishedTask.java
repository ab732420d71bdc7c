package com.evdero.iab;

/**
 * Posted by ConsumeAckListener: hands the consume or acknowledge result to its listener.
 */
public final class ConsumeFinishedTask implements Runnable {
    public final ConsumeAckListener block;
    public final IabResult result;

    public ConsumeFinishedTask(ConsumeAckListener block, IabResult result) {
        this.block = block;
        this.result = result;
    }

    @Override
    public final void run() {
        this.block.listener.onConsumeFinished(this.block.purchase, this.result);
    }
}
