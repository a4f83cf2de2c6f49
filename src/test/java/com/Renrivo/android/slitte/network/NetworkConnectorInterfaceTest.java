/*
 * Drives SlitteDataConnector against the TestServer rule. It checks that requests are posted as
 * JSON, with or without a parsed reply, that a pending stop event makes loading return null, that
 * the request data carries the user fields only when asked, and that images are saved only when
 * the server has them. Server state is read back through server.data() to see what each request
 * changed.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectorInterfaceTest {

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * One connector per test instance, so a stop event posted in one test does not carry over to
	 * the others.
	 */
	private final SlitteDataConnector connector = new SlitteDataConnector();

	@Test
	public void sendRequestPostsJsonAndParsesTheGzippedReply() throws Exception {
		// Base request data without the user, plus the id of the ticker entry to delete.
		JSONObject data = connector.getRequestData(false, Globals.eDataTypes.Ticker).put("tickerEntryId", 2);
		JSONObject reply = connector.sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "DeleteTickerEntry", data, true);

		assertTrue(reply.getBoolean("success"));
		assertEquals(2, server.data().getAsJsonArray("ticker").size());
		// without the reply asked for, the request reaches the server all the same
		assertNull(connector.sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE, "DeleteTickerEntry", data.put("tickerEntryId", 3), false));
		// The ticker list drops by one again, from 2 to 1, as the second request is handled.
		assertEquals(1, server.data().getAsJsonArray("ticker").size());
	}

	@Test
	public void sendRequestReturnsNullWhileAStopIsPending() {
		// With the stop event posted before the call, loadData gives null.
		EventBus.getInstance().post(new OnStopDataTransferEvent());

		assertNull(connector.loadData(Globals.eDataTypes.Settings));
	}

	@Test
	public void requestDataCarriesTheUserOnlyWhenAsked() throws Exception {
		Context context = SlitteApp.getAppContext();
		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "token");
		Preferences.setPreference(context, "PREF_LOGIN_FB_ID", "fb");

		JSONObject withUser = connector.getRequestData(true, Globals.eDataTypes.All);
		JSONObject withoutUser = connector.getRequestData(false, Globals.eDataTypes.All);

		assertEquals("token", withUser.getString("webToken"));
		assertEquals("fb", withUser.getString("fbUserId"));
		assertFalse(withoutUser.has("webToken"));
		// The location, site, language and app name are included in any request data, with or
		// without the user.
		assertEquals(12345, withoutUser.getInt("locationID"));
		assertEquals("12345-67890", withoutUser.getString("siteId"));
		assertEquals(1, withoutUser.getInt("languageId"));
		assertEquals("Slitte", withoutUser.getString("appName"));
		assertTrue(withoutUser.getJSONObject("deviceData").has("model"));
	}

	@Test
	public void loadImageFromServerSavesOnlyWhatTheServerHas() throws Exception {
		File file = new File(SlitteApp.getAppContext().getFilesDir(), "images/news.png");

		// A scheme-relative URL starting with // is fetched as well, and the saved bytes equal the
		// base64 file the server holds at that path.
		assertTrue(connector.loadImageFromServer("//files.example/images/news1.png", file.getPath()));
		assertArrayEquals(Base64.getDecoder().decode(server.data().getAsJsonObject("files").get("/images/news1.png").getAsString()),
				Files.readAllBytes(file.toPath()));
		assertFalse(connector.loadImageFromServer("https://files.example/images/missing.png", file.getPath()));
		// This path exists under the server's files but still yields false, so the saving depends
		// on more than the host.
		assertFalse(connector.loadImageFromServer("https://files.example/EventImages/1.png", file.getPath()));
	}
}
