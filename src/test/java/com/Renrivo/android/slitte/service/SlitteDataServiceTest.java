/*
 * Starts SlitteDataService once per data type and waits after each start until an
 * OnUpdateCompleteEvent has been posted on the shared EventBus. The tests then check what the
 * managers, preferences, files and server data hold. The first test covers settings, tabs, ticker,
 * push registration and myChayns push, including the OnTabsChangedEvent posted for the tabs
 * request. The second loads everything in one request and queries TabManager, SettingsManager and
 * SubTappManager for tapps, bottom navigation, sub-tapps and the imprint.
 */
package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlitteDataServiceTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Context context = SlitteApp.getAppContext();
	/**
	 * Holds every event the subscribers receive, in order, and is used both to wait for completion
	 * and to check which events were posted.
	 */
	private final List<Object> events = new ArrayList<>();

	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent event) {
		events.add(event);
	}

	@Subscribe
	public void onTabsChanged(OnTabsChangedEvent event) {
		events.add(event);
	}

	@Subscribe
	public void onSubTappChanged(OnSubTappChanged event) {
		events.add(event);
	}

	@Before
	public void setUp() throws Exception {
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Notes the event count before the start, so an update-complete event from an earlier request
	 * does not end the wait.
	 */
	private void request(Intent intent) throws InterruptedException {
		int before = events.size();
		Robolectric.buildService(SlitteDataService.class, intent).create().startCommand(0, 1);
		// The wait ends only when a new event has arrived and the last one is an update-complete
		// event, which covers any other events the request posts first.
		TestServer.await(() -> events.size() > before && events.get(events.size() - 1) instanceof OnUpdateCompleteEvent);
	}

	@Test
	public void eachDataTypeIsFetchedStoredAndAnnounced() throws Exception {
		// Sets a web token, so the user-bound requests in the loop are sent with it.
		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		for (Globals.eDataTypes type : new Globals.eDataTypes[]{Globals.eDataTypes.Settings, Globals.eDataTypes.Tabs,
				Globals.eDataTypes.Ticker, Globals.eDataTypes.PushRegistration}) {
			request(SlitteDataService.DataIntentFactory.createDataRequestIntent(type));
		}
		// The myChayns push request is made by its own extra rather than through the intent
		// factory.
		request(new Intent(context, SlitteDataService.class).putExtra("GET_MYCHAYNS_PUSH", 1));

		assertEquals("Example Location", SettingsManager.getINSTANCE().getLocationName());
		assertEquals(5, SlitteApp.getAppModeSettings().getTapCount());
		assertTrue(new File(FileManager.getImagePath(context, FileManager.eImageTypes.BackgroundImage, "app_background.png")).exists());
		// Index 1 is an OnTabsChangedEvent, since the settings request posts only its completion
		// event at index 0 and the tabs request then posts this event.
		assertTrue(events.get(1) instanceof OnTabsChangedEvent);
		assertEquals("Admin", TabManager.getINSTANCE().getTapp(203).getText());
		assertTrue(SlitteApp.isInUACGroup(1));
		assertTrue(new String(Files.readAllBytes(SlitteDataService.getTickerFile().toPath())).contains("The new season starts"));
		// Push registration adds one device on the server and marks the push settings as saved.
		assertEquals(1, server.data().getAsJsonArray("pushDevices").size());
		assertTrue(Preferences.getPreference(context, "PREF_SETTINGS_PUSH_SAVED", false));
		assertTrue(Preferences.getPreference(context, "PREF_SETTINGS_PUSH", "").contains("12345-67890"));
	}

	@Test
	public void managersAnswerFromTheStoredData() throws Exception {
		request(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		TabManager tabs = TabManager.getINSTANCE();

		assertEquals("About us", tabs.getTapp(201).getText());
		assertEquals(101, tabs.findFirstTappInGroup(1).getTappID());
		List<Integer> bottom = new ArrayList<>();
		for (Tab tab : tabs.getBottomNavigationTabs()) {
			bottom.add(tab.getTappID());
		}
		// Bottom navigation lists the tapps in this order and leaves out 203 and 104.
		assertEquals(List.of(101, 102, 103, 201, 202), bottom);
		assertEquals(301, tabs.getTapp(202).getSubTapp().getTappID());
		// Tapp 203 is not returned here and not accessible, although the first test gets it after
		// loading with an admin token and a UAC group.
		assertNull(tabs.getTapp(203));
		assertFalse(tabs.isTabAccessable(203));
		assertEquals(104, SettingsManager.getINSTANCE().getImprint().getPrivacyTappId());

		// The sub-tapp check ends by posting OnSubTappChanged, which the wait on the last event
		// relies on.
		SubTappManager.getINSTANCE().checkSubTapps(true);
		TestServer.await(() -> events.get(events.size() - 1) instanceof OnSubTappChanged);
		assertEquals("Chat", SubTappManager.getINSTANCE().getSubTapp(301).getText());
	}
}
