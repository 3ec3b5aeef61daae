/*
 * Runs submitted tasks on a fixed pool of three threads; more tasks than that wait in the
 * executor's queue.
 */
package com.android.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small pool of worker threads.
 */
public class EasyThreadPool {
	private static final int THREADS = 3;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
