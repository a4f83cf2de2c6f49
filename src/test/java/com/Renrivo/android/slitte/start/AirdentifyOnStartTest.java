package com.Renrivo.android.slitte.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class AirdentifyOnStartTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Context context = SlitteApp.getAppContext();

	private int storedRange() {
		return Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1);
	}

	@Test
	public void firstStartSetsTheRangeAndEachStartReadsTheStatus() throws Exception {
		JsonObject user = JsonParser.parseString("{\"personId\": \"42-4711\", \"webToken\": \"other-token\", \"uacGroups\": [], \"airdentifyRange\": 20}").getAsJsonObject();
		server.data().getAsJsonArray("users").add(user);
		// the location's data, which a myChayns start needs for its bottom bar
		Robolectric.buildService(SlitteDataService.class, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All)).create().startCommand(0, 1);
		TestServer.await(() -> SlitteDataService.getTickerFile().exists());
		// the first start signs in by its login link only after its airdentify calls: nothing is stored, a later start tries again
		TestApp.launch(login("other-token")).pause().stop().destroy();
		AsyncTasks.awaitDone();
		assertEquals("42-4711", LoginManager.getInstance().getPersonID());
		assertEquals(-1, storedRange());
		assertEquals(20, user.get("airdentifyRange").getAsInt());

		TestApp.launch().pause().stop().destroy();
		AsyncTasks.awaitDone();
		assertEquals(100, user.get("airdentifyRange").getAsInt());
		assertEquals(100, storedRange());

		// the range changed elsewhere: the next start sets none and stores the server's
		user.addProperty("airdentifyRange", 30);
		ActivityController<SlitteActivity> controller = TestApp.launch();
		AsyncTasks.awaitDone();
		assertEquals(30, storedRange());
		assertEquals(30, user.get("airdentifyRange").getAsInt());

		// a login link with a token the server does not know leaves no person
		controller.pause().newIntent(login("unknown-token")).resume();
		AsyncTasks.awaitDone();
		assertNull(LoginManager.getInstance().getPersonID());
	}

	private static Intent login(String token) {
		return new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse("chayns://login?accessToken=" + token));
	}
}
