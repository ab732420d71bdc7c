package com.lanlevel.nxsignal.queue;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that actually processes the queues;
 * the DispatchQueues are plain data holders.
 */
class QueueProcessor {
    private static String TAG = "QueueProcessor";

    private static QueueProcessor sharedInstance;

    /**
     * Singleton access method to get a usable QueueProcessor.
     * @return The shared QueueProcessor.
     */
    protected static synchronized QueueProcessor getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new QueueProcessor();
        }
        return sharedInstance;
    }

    private final ExecutorService threadPool;
    private Map<String, DispatchQueue> queues;
    private Map<String, ProcessingQueueTask> processQueueTasks;
    private Timer scheduledTimer;

    /**
     * QueueProcessor's private constructor.
     */
    private QueueProcessor() {
        // A cached pool grows as needed, so each NONE runnable handed to process() may run on its
        // own thread at the same time as others.
        this.threadPool = Executors.newCachedThreadPool();
        this.queues = Collections.synchronizedMap(new HashMap<String, DispatchQueue>());
        // Holds at most one draining task per queue key. processQueue checks it so that a second
        // drain never starts while one runs.
        this.processQueueTasks = Collections.synchronizedMap(new HashMap<String, ProcessingQueueTask>());
        this.scheduledTimer = new Timer();
    }

    /**
     * Process a runnable with the cached thread pool.
     * @param runnable The Runnable to execute.
     */
    private void process(Runnable runnable) {
        this.threadPool.execute(runnable);
    }

    /**
     * Processes a queue with the given queueKey, if it exists.
     * @param queueKey The key of the queue to process.
     */
    protected synchronized void processQueue(String queueKey) {
        // This method is synchronized, so the containsKey check and the put below happen together
        // and two callers cannot both start a task for one key.
        DispatchQueue queue = this.queues.get(queueKey);

        if (queue != null
                && !queue.isPaused()
                && !this.processQueueTasks.containsKey(queueKey)) {
            ProcessingQueueTask processTask = new ProcessingQueueTask(queueKey, false);
            this.processQueueTasks.put(queueKey, processTask);
            process(processTask);
        }
    }

    /**
     * Get or creates a queue with the given key and queue strategy.
     * @param queueKey A string used to index this queue.
     * @param strategy The DispatchQueue.DrainStrategy that defines this queue's processing behavior.
     * @return The new or existing queue.
     */
    static DispatchQueue getQueueWithKey(String queueKey,
                                         DispatchQueue.DrainStrategy strategy,
                                         Long flushInterval) {
        //Within this function check to see if the queueKey is in the queues Map
        //If not, create a new one.  If so, return the existing one.
        //Return the object
        return getQueueWithKey(QueueProcessor.getInstance(), queueKey, strategy, flushInterval);
    }

    /**
     * Returns a new or existing DispatchQueue for the key passed.
     * @param queueKey A string used to index this queue.
     * @param strategy The DispatchQueue.DrainStrategy that defines this queue's processing behavior.
     * @return The new or existing queue.
     */
    private static synchronized DispatchQueue getQueueWithKey(QueueProcessor queueProcessor,
                                                              String queueKey,
                                                              DispatchQueue.DrainStrategy strategy,
                                                              Long flushInterval) {
        DispatchQueue aQueue = queueProcessor.queues.get(queueKey);

        if (aQueue == null) {
            NxLogger.verbose(TAG, "[getQueueWithKey] Creating new queue %s", queueKey);
            aQueue = new DispatchQueue(queueKey, strategy, flushInterval);
            // The queue is stored before the timer is scheduled, because the timer's first run
            // happens at once and looks the queue up by key.
            queueProcessor.queues.put(queueKey, aQueue);

            if (aQueue.hasFlushInterval()) {
                QueueProcessor processor = getInstance();
                ProcessingQueueTask task = new ProcessingQueueTask(queueKey, true);
                NxLogger.verbose(TAG, "[getQueueWithKey] Queue %s has a flush interval of %d milliseconds", queueKey, aQueue.getFlushInterval());
                // A delay of 0 means the first tick runs right away. All queues share this one
                // Timer, so their ticks run one after another on a single thread.
                processor.scheduledTimer.scheduleAtFixedRate(task, 0, aQueue.getFlushInterval());
            }
        }

        return aQueue;
    }

    /**
     * A task that processes a DispatchQueue until
     * the queue is either empty or paused.
     */
    private static class ProcessingQueueTask extends TimerTask {
        private static String TAG = "ProcessingQueueTask";

        private final String queueKey;
        private final boolean isTimer;

        ProcessingQueueTask(String queueKey, boolean isTimer) {
            this.queueKey = queueKey;
            this.isTimer = isTimer;
        }

        /**
         * Drains the queue while it is unpaused and not empty.
         * Run by the Timer at the queue's flush interval or by the thread pool.
         */
        @Override
        public void run() {
            QueueProcessor queueProcessor = getInstance();
            DispatchQueue queue = queueProcessor.queues.get(queueKey);

            // The pause flag is read again before every pop, so pausing stops the drain after the
            // current runnable.
            while (!queue.isPaused() && !queue.isEmpty()) {
                // SERIAL
                if (queue.getStrategy() == DispatchQueue.DrainStrategy.SERIAL) {
                    //A timer task hands the work to a regular processing task
                    //instead of running the queued Runnables itself.
                    if (this.isTimer) {
                        // Timer ticks only start a pool task rather than running SERIAL work
                        // themselves, so the runnables run on the pool and not on the shared Timer
                        // thread.
                        queueProcessor.processQueue(this.queueKey);
                        break;
                    } else {
                        Runnable runnable = queue.popQueue();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
                // NONE
                else {
                    Runnable runnable = queue.popQueue();
                    if (runnable != null) {
                        queueProcessor.process(runnable);
                    }
                }
            }

            // Removing the key lets the next processQueue call start a fresh task for this queue.
            if (!this.isTimer) {
                queueProcessor.processQueueTasks.remove(this.queueKey);
            }
            // A runnable added after the loop saw the queue empty, but before the key was removed,
            // found the key still there and started no task: start one for it here.
            if (!this.isTimer && !queue.isPaused() && !queue.isEmpty()) {
                queueProcessor.processQueue(this.queueKey);
            }
        }
    }
}
