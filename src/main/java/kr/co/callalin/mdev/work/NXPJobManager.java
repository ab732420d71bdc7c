/*
 * Runs submitted jobs one at a time, in arrival order, on a single background thread fed by a
 * bounded queue. The constructor starts the thread, and getInstance lazily creates one shared
 * instance. The run loop takes items until it meets a killer marker, which destory enqueues.
 */
package kr.co.callalin.mdev.work;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NXPJobManager extends Thread {

	public static abstract interface NXPJobManagerKiller {
	};

	public static abstract interface NXPWorkJob {
		public abstract void exec();
	};

	/**
	 * Static, so every instance shares it; with capacity 2, enQueue blocks its caller while two
	 * items are waiting.
	 */
	private static BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(
			2);
	private boolean suppend = false;
	private static volatile NXPJobManager instance = null;

	public NXPJobManager() {

		if (!this.isAlive()) {
			this.start();
		}

	};

	public static NXPJobManager getInstance() {

		if (instance == null) {
			synchronized (NXPJobManager.class) {
				if (instance == null) {
					instance = new NXPJobManager();
				}
			}
		}
		return instance;
	}

	public static void disposeOfInstance() {
		// Only drops the cached reference; the thread keeps running, and a later getInstance
		// starts another worker on the same queue.
		if (instance != null) {
			instance = null;
		}
	}

	public void enQueue(NXPWorkJob workjob) {
		try {
			queue.put(workjob);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void deQueue(NXPWorkJob workjob) {

		queue.remove(workjob);

	}

	@Override
	public void run() {

		while (true) {

			try {

				// A runtime exception thrown from exec is logged and the loop goes on.
				Object workjob = queue.take();

				// a killer marker ends the worker loop
				if (workjob instanceof NXPJobManagerKiller) {
					break;
				} else {
					((NXPWorkJob) workjob).exec();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
	}

	public void suspended() {
		this.suppend = true;
	}

	public void resumed() {
		this.suppend = false;
	}

	public void destory() {

		try {
			// The marker joins the tail, so jobs queued before it still run before the loop ends.
			queue.put(new NXPJobManagerKiller() {
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finalize() {
		this.destory();
	}

}
