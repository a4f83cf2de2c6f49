/*
 * Calls the static AirdentifyManager requests against the TestServer rule after an admin session
 * is opened. The results come back through callbacks, which the test collects in lists and waits
 * on. It checks that the status range reaches the callback, that the range setter reports true for
 * the known person and false after the person id is changed to an unknown one, and that only the
 * first range is stored on the server.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirdentifyManagerTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Runs before every test, so each airdentify request goes out with an open session.
	 */
	@Before
	public void setUp() throws Exception {
		// the session's person is learned by an AsyncTask, which ends before the airdentify tasks queued after it start
		LoginManager.getInstance().openTobitSession(LoginTypes.None, "example-admin-token");
	}

	@Test
	public void statusReachesTheCallback() throws Exception {
		List<AirdentifyStatusResponse> responses = new ArrayList<>();
		AirdentifyManager.requestAirdentifyStatus(responses::add);

		TestServer.await(() -> !responses.isEmpty());
		// 50 is the range the test server's data holds for the session's user.
		assertEquals(50, responses.get(0).getRange());
	}

	@Test
	public void rangeReportsTrueOnlyWhenTheServerAnswers200() throws Exception {
		List<Boolean> results = new ArrayList<>();
		AirdentifyManager.setAirdentifyRange(100, results::add);
		TestServer.await(() -> results.size() == 1);

		// Replaces the stored person id with one the server does not know, so the second request
		// is answered with a status other than 200.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOGIN_PERSON_ID", "unknown");
		AirdentifyManager.setAirdentifyRange(0, results::add);
		TestServer.await(() -> results.size() == 2);

		// The order of results matches the order of calls, since the test waits for each callback
		// before making the next request.
		assertEquals(List.of(true, false), results);
		// Only the first call's value of 100 is stored, while the refused value 0 leaves the
		// user's range unchanged.
		assertEquals(100, server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("airdentifyRange").getAsInt());
	}
}
