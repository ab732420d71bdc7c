package com.lanlevel.nxsignal.queue;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class holds the important data
 * for queues that QueueProcessor uses.
 *
 * Use DispatchQueue.getQueueWithKey with a unique queue key to create or retrieve an existing
 * queue. You can add Runnables to a DispatchQueue to be processed based on its DrainStrategy.
 */
public class DispatchQueue {
    private static String TAG = "DispatchQueue";

    /**
     *  The queue drain strategy.
     *  NONE means the Runnables being added don't have to be processed sequentially.
     *  SERIAL means they have to be processed one at a time.
     */
    public enum DrainStrategy {
        NONE, SERIAL
    }

    private final List<Runnable> queue;
    private final String queueKey;
    private final DrainStrategy queueStrategy;
    private Object _lock = new Object();
    private boolean paused;
    private Long flushInterval;

    /**
     * Constructor.
     * @param queueKey A string key to uniquely bind to this queue.
     * @param queueStrategy a DispatchQueue.DrainStrategy enumeration to control how this queue's
     *                      Runnables are processed.
     * @param flushInterval Interval in milliseconds at which the queue is processed (if > 0).
     */
    protected DispatchQueue(String queueKey, DrainStrategy queueStrategy, Long flushInterval) {
        this.queueStrategy = queueStrategy;
        this.queueKey = queueKey;
        this.flushInterval = flushInterval;
        // Queues start paused, so nothing added runs until setPauseState(false) is called.
        this.paused = true;

        this.queue = Collections.synchronizedList(new LinkedList<Runnable>());
    }

    /**
     * Gets or creates a DispatchQueue for a key.
     * @param queueKey The string representing the queue.
     * @param strategy The strategy to drain the queue with.
     * @return A new or existing DispatchQueue.
     */
    public static DispatchQueue getQueueWithKey(String queueKey,
                                                DrainStrategy strategy) {
        // If the key already exists, the stored queue is returned as is and the strategy passed
        // here is ignored.
        return QueueProcessor.getQueueWithKey(queueKey, strategy, null);
    }

    /**
     * Gets or creates a DispatchQueue for a key.
     * @param queueKey The string representing the queue.
     * @param strategy The strategy to drain the queue with.
     * @param flushInterval How often, in milliseconds, this queue's timer task will go off.
     * @return A new or existing DispatchQueue.
     */
    public static DispatchQueue getQueueWithKey(String queueKey,
                                                DrainStrategy strategy,
                                                Long flushInterval) {
        return QueueProcessor.getQueueWithKey(queueKey, strategy, flushInterval);
    }

    /**
     * Constructor without a flush interval.
     * @param queueKey A string key to uniquely bind to this queue.
     * @param strategy The strategy to drain the queue with.
     */
    protected DispatchQueue(String queueKey, DrainStrategy strategy) {
        this(queueKey, strategy, null);
    }

    /**
     * Add a Runnable to the queue.
     * @param runnable The Runnable to queue.
     */
    public void add(Runnable runnable) {
        if (this.queue != null) {
            this.queue.add(runnable);

            // If there is a flush interval, we won't process queue here
            // because the flush interval task running this queue will.

            if (!hasFlushInterval()) {
                // Without a flush interval, each add starts draining at once. QueueProcessor
                // ignores the call while a task for this key is still running or the queue is
                // paused.
                QueueProcessor.getInstance().processQueue(queueKey);
            }
        } else {
            NxLogger.error(TAG, "[add] Queue %s was never created. Cannot add to.", queueKey);
        }
    }

    /**
     * Tell the QueueProcessor to process this queue.
     */
    public void flush() {
        QueueProcessor.getInstance().processQueue(queueKey);
    }

    /**
     * Get the strategy of this queue.
     * @return The drain strategy.
     */
    public DrainStrategy getStrategy() {
        return this.queueStrategy;
    }

    /**
     * Pop from the list and remove it.
     * @return The first item in the list.
     */
    protected Runnable popQueue() {
        // The shared lock keeps this isEmpty check and the removal from interleaving with clear().
        // Without it, another thread could empty the list between the two and remove(0) would
        // throw.
        synchronized (_lock) {
            if (this.queue != null && !this.queue.isEmpty()) {
                return this.queue.remove(0);
            } else if (this.queue != null && this.queue.isEmpty()) {
                NxLogger.error(TAG, "[popQueue] Tried to pop an empty queue.");
            }
            // Null is returned for an empty queue, and callers skip null.
            return null;
        }
    }

    /**
     * Is the underlying queue empty.
     * @return true if nothing is queued.
     */
    public boolean isEmpty() {
        if (this.queue != null) {
            return this.queue.isEmpty();
        }
        return true;
    }

    /**
     * Set the state of this queue.
     * Informs the queue processor if a paused queue has been unpaused.
     * @param state true to pause the queue.
     */
    public void setPauseState(boolean state) {
        // Pausing takes effect between runnables. A draining task checks this flag before each
        // pop, so the runnable in progress still finishes.
        this.paused = state;

        if (!this.paused) {
            QueueProcessor.getInstance().processQueue(queueKey);
        }
    }

    /**
     * Is this queue paused. QueueProcessor will not process paused queues.
     * @return true if paused.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * The number of Runnables queued.
     * @return The queue size.
     */
    public int count() {
        if (this.queue != null) {
            return this.queue.size();
        }
        return 0;
    }

    /**
     * Whether or not this queue has a flush interval.
     * @return true if a positive flush interval is set.
     */
    public boolean hasFlushInterval() {
        // Null, zero and negative intervals all mean no timer; for example, 0L behaves like null.
        return flushInterval != null && flushInterval > 0;
    }

    /**
     * @return flush interval
     */
    public Long getFlushInterval() {
        return flushInterval;
    }

    /**
     * Get the queue key for this Dispatch queue.
     * @return The queue key.
     */
    public String getQueueKey() {
        return queueKey;
    }

    /**
     * Empties the queue.
     */
    public void clear() {
        synchronized (_lock) {
            if (this.queue != null) {
                this.queue.clear();
            }
        }
    }
}
