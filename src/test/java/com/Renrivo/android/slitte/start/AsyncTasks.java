package com.Renrivo.android.slitte.start;

import android.os.AsyncTask;

import com.Renrivo.android.slitte.TestServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

/** Waits for the app's AsyncTasks: they run one after the other, so a task queued last ends after them. */
class AsyncTasks {

	static void awaitDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		TestServer.await(() -> done.getCount() == 0);
		ShadowLooper.idleMainLooper();
	}
}
