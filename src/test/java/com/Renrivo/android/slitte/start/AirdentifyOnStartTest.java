package com.Renrivo.android.slitte.start;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
		// the location's data, which a myChayns start needs for its bottom bar
		Robolectric.buildService(SlitteDataService.class, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All)).create().startCommand(0, 1);
		TestServer.await(() -> SlitteDataService.getTickerFile().exists());
		// signed out, the first start has no person to ask for: nothing is stored, a later start tries again
		TestApp.launch().pause().stop().destroy();
		AsyncTasks.awaitDone();
		assertEquals(-1, storedRange());
		assertEquals(50, user.get("airdentifyRange").getAsInt());

		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		Preferences.setPreference(context, "PREF_LOGIN_PERSON_ID", "1234-5678");
		TestApp.launch().pause().stop().destroy();
		AsyncTasks.awaitDone();
		assertEquals(100, user.get("airdentifyRange").getAsInt());
		assertEquals(100, storedRange());

		// the range changed elsewhere: the next start sets none and stores the server's
		user.addProperty("airdentifyRange", 30);
		TestApp.launch();
		AsyncTasks.awaitDone();
		assertEquals(30, storedRange());
		assertEquals(30, user.get("airdentifyRange").getAsInt());
	}
}
