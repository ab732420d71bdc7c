/*
 * Keeps a lazily created singleton list of processing listeners and tells each one about a
 * transaction just before an order runs its next state.
 */
package com.callalin.platform.store.billing;

import java.util.ArrayList;

public class Processor {
    private static Processor processor = null;
    private ArrayList<ProcessingListener> processingListeners;

    public static synchronized Processor getProcessor() {
        if(processor == null) {
            processor = new Processor();
            processor.processingListeners = new ArrayList<ProcessingListener>();
        }
        return processor;
    }

    /**
     * Duplicates are rejected by an equals check, so a listener registered twice is still notified
     * only once per state.
     */
    public static void addTransactionListener(ProcessingListener processingListener)
    {
        if (getProcessor().processingListeners.contains(processingListener) == false) {
            getProcessor().processingListeners.add(processingListener);
        }
    }

    public static void removeTransactionListener(ProcessingListener processingListener)
    {
        getProcessor().processingListeners.remove(processingListener);
    }

    /**
     * Called from Order.processOrderState once for each state an order runs, notifying listeners
     * in registration order.
     */
    public static void willProcess(Transaction transaction)
    {
        if(getProcessor().processingListeners != null && !getProcessor().processingListeners.isEmpty()) {
            for (ProcessingListener processingListener : getProcessor().processingListeners) {
                processingListener.willProcess(transaction);
            }
        }
    }
}
