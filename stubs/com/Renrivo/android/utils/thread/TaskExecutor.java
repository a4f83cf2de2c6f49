/*
 * Stand-in for the maker's thread utilities (com.Renrivo.android.utils.thread), which no registry
 * serves: runs tasks on a shared pool of background threads.
 */
package com.Renrivo.android.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	// daemon threads, as a background task must not keep the process alive
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	public static void executeAsynchronous(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
