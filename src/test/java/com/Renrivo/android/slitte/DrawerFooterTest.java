/*
 * Checks the drawer footer of SlitteActivity against the TestServer's settings. The settings are
 * first fetched by the data service and awaited through SettingsManager, and then the main screen
 * is launched with data. Clicks on the footer views are checked through the intents of started
 * activities, and through MainScreen's view of the shown tapp and URL.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 13: the drawer's footer: settings, logout, imprint and privacy. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFooterTest {

	/**
	 * Rule-managed server whose data can be edited before the settings are fetched, as the second
	 * test does.
	 */
	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;

	@After
	public void close() {
		TestApp.close(controller);
	}

	/** Stores the server's settings as an earlier start of the app did. */
	static void storeSettings() throws Exception {
		// Requests only the settings from the data service and waits until SettingsManager holds
		// an imprint, which shows the fetched settings were stored.
		TestApp.app().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings));
		TestApp.await(() -> SettingsManager.getINSTANCE().getImprint() != null);
	}

	@Test
	public void footerOpensSettingsImprintAndPrivacyAndHidesLogoutWithoutLogin() throws Exception {
		storeSettings();
		controller = LoginEventsTest.launchWithData();
		SlitteActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.tvLogin).getVisibility());

		// Drops the intents started during launch, so the next getNextStartedActivity reports the
		// click's own intent.
		shadowOf(TestApp.app()).clearNextStartedActivities();
		activity.findViewById(R.id.tvSettings).performClick();
		assertEquals(SlittePreferenceActivity.class.getName(), shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
		// The left menu item container leads to the same preference activity as the settings text.
		activity.findViewById(R.id.rlLeftMenuItemContainer).performClick();
		assertEquals(SlittePreferenceActivity.class.getName(), shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.tvImprint).performClick();
		// Imprint and privacy both show tapp 104 and differ only in the URL loaded.
		TestApp.await(() -> MainScreen.of(activity).shownTapp.getTappID() == 104);
		assertEquals("https://www.example/imprint", MainScreen.of(activity).shownUrl);
		activity.findViewById(R.id.tvPrivacy).performClick();
		TestApp.await(() -> MainScreen.of(activity).shownUrl.contains("privacy"));
		assertEquals(104, MainScreen.of(activity).shownTapp.getTappID());
	}

	@Test
	public void anImprintWithoutTappIsNotOffered() throws Exception {
		// An imprint tapp ID of 0 hides the imprint entry, while the privacy entry stays visible.
		server.data().getAsJsonObject("settings").getAsJsonObject("imprint").addProperty("imprintTappId", 0);
		storeSettings();
		controller = LoginEventsTest.launchWithData();
		SlitteActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.tvImprint).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPrivacy).getVisibility());
	}
}
