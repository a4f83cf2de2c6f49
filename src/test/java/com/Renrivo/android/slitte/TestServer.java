package com.Renrivo.android.slitte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.HostRouting;
import server.SlitteServer;

/** Runs the server replacement with the example data (or another data file) for each test and points the app's hosts at it. */
public class TestServer extends ExternalResource {

	private final String dataFile;
	private SlitteServer server;

	public TestServer() {
		this("stubs/server/data.json");
	}

	public TestServer(String dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	protected void before() throws Throwable {
		HostRouting.install();
		// each test has storage of its own: the file provider forgets the folders of the last one
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		server = SlitteServer.start(new File(dataFile));
		System.setProperty(HostRouting.PROPERTY, server.getUrl());
	}

	@Override
	protected void after() {
		// the app's background loopers (its data service) end their work first, so none of it reaches the next test
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		server.stop();
	}

	/** The server's data as the test's calls left it. */
	public JsonObject data() {
		return server.getData();
	}

	/** Runs the main looper, where background work posts its results, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
