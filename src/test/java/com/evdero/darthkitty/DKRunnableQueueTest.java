/*
 * Checks that DKRunnableQueue.executeRunnables runs queued runnables in the order they were added,
 * runs one queued by a running runnable in the same call, and leaves the queue empty.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DKRunnableQueueTest {
    @Test
    public void runsInOrderIncludingRunnablesQueuedWhileRunning() {
        List<String> ran = new ArrayList<>();
        DKRunnableQueue.queueRunnable(() -> {
            ran.add("a");
            DKRunnableQueue.queueRunnable(() -> ran.add("c"));
        });
        DKRunnableQueue.queueRunnable(() -> ran.add("b"));
        DKRunnableQueue.executeRunnables();
        // Runnable a queues c only while it runs, and b was queued before that, so c runs last.
        assertEquals(List.of("a", "b", "c"), ran);
        assertTrue(DKRunnableQueue.g_runnableQueue.isEmpty());
    }
}
