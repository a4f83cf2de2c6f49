/*
 * Tests that push messages and new push tokens make the app start its data service with a data
 * type. push builds a RemoteMessage from key-value pairs and hands it to the messaging service,
 * then requestedDataType waits for the next started service and reads its EXTRA_DATA_TYPE. The
 * setup runs the services started at launch first, so that the next started service is the one the
 * push caused. The ticker test checks the ticker file the data service writes and then whether a
 * crouton shows the message.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Push messages and new push tokens, handed on as the broadcast input intent, ask the data service for data. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastInputIntentTest {

	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;
	private SlitteActivity activity;

	@Before
	public void launch() throws Exception {
		// A fixed ANDROID_ID lets the last test check the registered device id.
		Settings.Secure.putString(TestApp.app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		controller = TestApp.launch();
		activity = controller.get();
		TestApp.await(() -> activity.nListViewAdapter != null && activity.nListViewAdapter.getCount() > 2);
		// Runs the services started at launch, so that a later peek sees only what a push starts.
		TestApp.runStartedServices();
	}

	@After
	public void leave() {
		controller.pause();
		// Cancels every crouton so that none carries over into the next test.
		Crouton.cancelAllCroutons();
	}

	/** The push service as Firebase runs it (its start needs Play services parts that the build leaves out: not created here). */
	private static ChaynsFirebaseMessagingService pushService() {
		// Built but not created: onMessageReceived and onNewToken are called on it directly.
		return Robolectric.buildService(ChaynsFirebaseMessagingService.class).get();
	}

	/** Firebase hands the push service a message with the data; returns the data type the app then asks the data service for. */
	private Globals.eDataTypes push(String... data) throws Exception {
		RemoteMessage.Builder message = new RemoteMessage.Builder("example-sender@fcm.googleapis.com");
		// The arguments alternate key and value: push("message", "A", "type", "1") adds two
		// entries.
		for (int i = 0; i < data.length; i += 2) {
			message.addData(data[i], data[i + 1]);
		}
		pushService().onMessageReceived(message.build());
		return requestedDataType();
	}

	private static Globals.eDataTypes requestedDataType() throws Exception {
		// Peeking leaves the intent queued, and runStartedServices runs it later.
		TestServer.await(() -> shadowOf(TestApp.app()).peekNextStartedService() != null);
		return (Globals.eDataTypes) shadowOf(TestApp.app()).peekNextStartedService().getSerializableExtra("EXTRA_DATA_TYPE");
	}

	private void addTickerEntry(int id, String caption) {
		JsonObject entry = new JsonObject();
		entry.addProperty("id", id);
		entry.addProperty("caption", caption);
		server.data().getAsJsonArray("ticker").add(entry);
	}

	private static boolean tickerHas(String caption) throws Exception {
		TestApp.await(() -> {
			try {
				// A read error counts as not written yet, so the wait keeps polling.
				return new String(Files.readAllBytes(SlitteDataService.getTickerFile().toPath())).contains(caption);
			} catch (IOException e) {
				return false;
			}
		});
		// Reached only after await has seen the caption in the file.
		return true;
	}

	private boolean notificationShown(String message) {
		// 1.5 seconds of main-looper time give the crouton time to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return Croutons.texts(activity).contains(message);
	}

	@Test
	public void aTickerPushShowsItsMessageAndReloadsTheTickerUnlessItsTappIsShown() throws Exception {
		addTickerEntry(10, "Concert tonight");
		assertEquals(Globals.eDataTypes.Ticker, push(
				"message", "Concert tonight", "type", "rss-Tapp;102", "ignoretapps", "news;HOME"));
		assertTrue(tickerHas("Concert tonight"));
		assertFalse("the shown tapp is ignored", notificationShown("Concert tonight"));

		// Runs the first push's ticker request, so the next peek returns the second push's
		// request.
		TestApp.runStartedServices();
		addTickerEntry(11, "Doors open at 8");
		// Type 1 with no ignore list, so this message is shown.
		assertEquals(Globals.eDataTypes.Ticker, push("message", "Doors open at 8", "type", "1"));
		assertTrue(tickerHas("Doors open at 8"));
		assertTrue(notificationShown("Doors open at 8"));
	}

	@Test
	public void aNewPushTokenRegistersTheDeviceWithIt() throws Exception {
		pushService().onNewToken("push-token-7");
		assertEquals(Globals.eDataTypes.PushRegistration, requestedDataType());
		// The registration reaches the server's pushDevices with the device id set in the setup
		// and the new token.
		TestApp.await(() -> server.data().getAsJsonArray("pushDevices").size() > 0);
		JsonObject device = server.data().getAsJsonArray("pushDevices").get(0).getAsJsonObject();
		assertEquals("0123456789abcdef", device.get("deviceId").getAsString());
		assertEquals("push-token-7", device.get("pushToken").getAsString());
	}
}
