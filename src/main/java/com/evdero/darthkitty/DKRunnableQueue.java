/*
 * Collects Runnables and, on executeRunnables, runs them in insertion order on the caller's
 * thread, then empties the queue.
 */
package com.evdero.darthkitty;

import java.util.Vector;

public class DKRunnableQueue
{
	public static final Vector<Runnable> g_runnableQueue = new Vector<Runnable>();

	public static void executeRunnables()
	{
		// size() is re-read on each pass, so Runnables queued while the loop runs also execute
		// before the clear.
		for (int i = 0; i < g_runnableQueue.size(); i++) {
			Runnable runnable = g_runnableQueue.elementAt(i);
			runnable.run();
		}
		g_runnableQueue.clear();
	}

	public static void queueRunnable(Runnable runnable)
	{
		g_runnableQueue.add(runnable);
	}

}
