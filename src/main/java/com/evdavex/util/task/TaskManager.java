/*
 * Lazy singleton around a cached thread pool. execute tracks each Future in a concurrent set until
 * its task ends, cancelAll interrupts and drops the tracked tasks, and release tears the singleton
 * down.
 */
package com.evdavex.util.task;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background tasks of the SDK (such as network requests), run on a shared pool of threads.
 */
public final class TaskManager {

	private static TaskManager instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Set<Future<?>> running = ConcurrentHashMap.newKeySet();

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public Future<?> execute(final Runnable task) {
		final Future<?>[] self = new Future<?>[1];
		// Holding the lock on self makes a fast task's removal wait until submit has stored its
		// Future and it has been added, so a finished task never stays in the set.
		synchronized (self) {
			self[0] = executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						synchronized (self) {
							running.remove(self[0]);
						}
					}
				}
			});
			running.add(self[0]);
		}
		return self[0];
	}

	/** Interrupts every task still running or waiting. */
	public void cancelAll() {
		for (Iterator<Future<?>> it = running.iterator(); it.hasNext();) {
			// cancel(true) interrupts a running task; its own finally then removes it again, which
			// does nothing on the concurrent set.
			it.next().cancel(true);
			it.remove();
		}
	}

	/** Cancels everything and stops the pool; a later getInstance makes a new one. */
	public static synchronized void release() {
		if (instance != null) {
			instance.cancelAll();
			instance.executor.shutdownNow();
			instance = null;
		}
	}
}
