/*
 * Checks navigation between tapps on a BaseFragmentActivity whose content is a single container
 * with id 1000. Before each test, SlitteDataService loads all data from the TestServer rule, and
 * the BaseNavigationManager singleton is cleared and bound to the activity and container with a
 * listener that records each page change. The tests select tapps by id, name, text, position and
 * first tapp, and check the fragment type and tapp id each time. They also cover back handling,
 * shortcuts, dropping fragments after a tab update, the drawer list and its clicks, and the
 * content the URL, ticker and photo fragments show. Events posted on the shared EventBus are
 * collected by the test's subscribers, and setUp registers the test only after the data has
 * loaded.
 */
package com.Renrivo.android.slitte.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * Collects both select-tapp and select-album events, in the order they are posted.
	 */
	private final List<Object> events = new ArrayList<>();
	/**
	 * Each entry holds the new and the previous tapp id as the navigation listener reports them.
	 */
	private final List<int[]> pages = new ArrayList<>();
	private BaseFragmentActivity activity;
	private BaseNavigationManager navigation;

	@Subscribe
	public void onSelectTap(OnSelectTapEvent event) {
		events.add(event);
	}

	@Subscribe
	public void onSelectAlbum(OnSelectAlbumEvent event) {
		events.add(event);
	}

	/**
	 * Starts SlitteDataService directly with a data request intent for the given type, the same
	 * path the app uses to fetch and store that data.
	 */
	private static void load(Globals.eDataTypes type) {
		Robolectric.buildService(SlitteDataService.class, SlitteDataService.DataIntentFactory.createDataRequestIntent(type)).create().startCommand(0, 1);
	}

	@Before
	public void setUp() throws Exception {
		load(Globals.eDataTypes.All);
		// Waits until the ticker file exists before building the activity, as a sign that the
		// loaded data has been stored.
		TestServer.await(() -> SlitteDataService.getTickerFile().exists());
		ActivityController<BaseFragmentActivity> controller = Robolectric.buildActivity(BaseFragmentActivity.class);
		// The theme is set on the activity before setup, since the AppCompat activity needs an
		// AppCompat theme when it is created.
		controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
		activity = controller.setup().get();
		FrameLayout container = new FrameLayout(activity);
		// The id given to the container must match the id passed to init, which is where showTapp
		// places its fragments.
		container.setId(1000);
		activity.setContentView(container);
		navigation = BaseNavigationManager.getINSTANCE();
		// Clears the singleton so fragments kept by an earlier test are not reused with this
		// test's activity.
		navigation.clearINSTANCE();
		navigation.init(activity, 1000, (fragment, lastFragment, tappId, lastTappId) -> pages.add(new int[]{tappId, lastTappId}));
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Shows a tapp and runs the main looper so the fragment transaction is committed, then checks
	 * that the fragment is the one in the container.
	 */
	private Fragment show(OnSelectTapEvent event) {
		Fragment fragment = navigation.showTapp(event.getTappID());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(1000));
		return fragment;
	}

	/**
	 * Reads the tapp id from the Tab parcel the fragment was given as an argument under this key.
	 */
	private static int tappId(Fragment fragment) {
		return ((Tab) fragment.getArguments().getParcelable("TAB_ARGS_PARCEL")).getTappID();
	}

	@Test
	public void eachSelectEventShowsItsTappAndAKeptFragmentIsShownAgain() {
		Fragment home = show(new OnSelectTapEvent(101, null, TapEventType.TAPPID, false));
		assertTrue(home instanceof NewURLFragment);
		// Each row holds an event, the tapp id it should resolve to, and the expected fragment
		// class. For example, the name "news" resolves to 102, an RSSTapp, and position "2"
		// resolves to 103, a PhotosTapp.
		Object[][] selections = {
				{new OnSelectTapEvent("news", null, TapEventType.NAME), 102, RSSTapp.class},
				{new OnSelectTapEvent("About us", null, TapEventType.TEXT), 201, NewURLFragment.class},
				{new OnSelectTapEvent("2", null, TapEventType.POSITION), 103, PhotosTapp.class},
				{new OnSelectTapEvent("Contact", null), 202, NewURLFragment.class},
				{new OnSelectTapEvent(0, null, TapEventType.FIRSTTAPP, false), 101, NewURLFragment.class}};
		for (Object[] selection : selections) {
			Fragment fragment = show((OnSelectTapEvent) selection[0]);
			assertEquals(selection[1], tappId(fragment));
			assertEquals(selection[2], fragment.getClass());
		}
		// The first-tapp event shows the same fragment object created for 101 at the start, so
		// fragments are kept and shown again.
		assertSame(home, navigation.getCurrentFragment());
		assertEquals(101, pages.get(pages.size() - 1)[0]);
		assertEquals(202, pages.get(pages.size() - 1)[1]);
		// A text that names no tapp resolves to tapp id 0.
		assertEquals(0, new OnSelectTapEvent("nothing", null).getTappID());

		// back goes back in the shown page first, then is left to the screen
		ShadowWebView page = shadowOf(((NewURLFragment) home).getWebView());
		// With two history entries the web view can go back once, so the first back press is used
		// by the page and the second returns false.
		page.pushEntryToHistory("https://www.example/home");
		page.pushEntryToHistory("https://www.example/home/more");
		assertTrue(navigation.onBackPressed());
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(navigation.onBackPressed());

		// The pinned shortcut opens the current tapp, 101, through a selecttapp link.
		navigation.createShortcut();
		assertEquals("chayns://selecttapp?TappID=101", activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent().getDataString());
	}

	@Test
	public void updateDropsTheFragmentsOfChangedAndRemovedTapps() {
		// Creates and keeps fragments for three tapps before the saved tab data is changed
		// underneath them.
		for (int tappId : new int[]{101, 102, 201}) {
			navigation.showTapp(tappId);
		}
		String tabs = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", "");
		// Renames the tapp with the text Home (101) and changes the id of 201 to 299, so 201 no
		// longer exists. Tapp 102 is left unchanged.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", tabs.replace("\"text\":\"Home\"", "\"text\":\"Start\"")
				.replace("\"tappID\":201", "\"tappID\":299"));

		navigation.update(TabManager.getINSTANCE().getTabGroups());

		// Changed and removed tapps lose their kept fragment, while the unchanged 102 keeps its
		// fragment.
		assertNull(navigation.getFragmentNew(101));
		assertNotNull(navigation.getFragmentNew(102));
		assertNull(navigation.getFragmentNew(201));
	}

	@Test
	public void theDrawerListsTheGroupsWithTheirTappsAndSelectsAClickedTapp() {
		List<Globals.eUserModes> modes = new ArrayList<>();
		// Reports the User mode and admin rights, so the drawer adds an Admin mode row, and
		// records each mode change it is asked to make.
		NLevelAdapter.IActivityInfo admin = new NLevelAdapter.IActivityInfo() {
			public Globals.eUserModes getUserMode() {
				return Globals.eUserModes.User;
			}

			public void toggleMode(Globals.eUserModes mode) {
				modes.add(mode);
			}

			public boolean isAdmin() {
				return true;
			}
		};
		ListView list = new ListView(activity);
		NLevelAdapter adapter = TabManager.getINSTANCE().tabsToListView(admin, TabManager.getINSTANCE().getTabGroups(), list, new ArrayList<>(), LayoutInflater.from(activity));

		// Group headers come before their tapps, and the Admin mode row is last. "General" and
		// "Info" are the group headers.
		String[] rows = {"General", "Home", "News", "Photos", "Imprint", "Info", "About us", "Contact", "Admin mode"};
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		// A group header row cannot be selected.
		assertFalse(adapter.isEnabled(0));
		assertTrue(TabManager.getINSTANCE().totalListHeight > 0);
		assertEquals("About us", adapter.getTappByTappId(201).getTapp().getText());

		// Position 6 is "About us" and position 8 is "Admin mode". The first posts a select event
		// for 201, and the second asks to switch to Admin mode.
		list.performItemClick(null, 6, 6);
		list.performItemClick(null, 8, 8);
		OnSelectTapEvent event = (OnSelectTapEvent) events.get(0);
		assertEquals(201, event.getTappID());
		assertTrue(event.isForceCloseDrawer());
		// Switching from User mode asks for Admin mode and for nothing else.
		assertEquals(List.of(Globals.eUserModes.Admin), modes);
	}

	@Test
	public void tappFragmentsShowTheirPageTickerAndAlbums() throws Exception {
		// The web token set here is what the URL fragment sends as its Bearer Authorization
		// header.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		NewURLFragment about = (NewURLFragment) show(new OnSelectTapEvent(201, null, TapEventType.TAPPID, false));
		about.setQuery("?param=1");
		assertEquals("https://www.example/about?param=1", shadowOf(about.getWebView()).getLastLoadedUrl());
		assertEquals("Bearer example-admin-token", shadowOf(about.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));

		RSSTapp ticker = (RSSTapp) show(new OnSelectTapEvent(102, null, TapEventType.TAPPID, false));
		assertEquals(3, ticker.getListView().getAdapter().getCount());
		// Removes one ticker entry on the server and loads the ticker again, so the open fragment
		// is expected to drop from 3 rows to 2.
		server.data().getAsJsonArray("ticker").remove(0);
		load(Globals.eDataTypes.Ticker);
		TestServer.await(() -> ticker.getListView().getAdapter().getCount() == 2);

		PhotosTapp photos = (PhotosTapp) show(new OnSelectTapEvent(103, null, TapEventType.TAPPID, false));
		ListView albums = photos.getListView();
		assertEquals("Summer", ((TextView) albums.getAdapter().getView(0, null, albums)).getText().toString());
		// Clicking the first album, "Summer", posts a select-album event that carries its id, "7".
		albums.performItemClick(null, 0, albums.getAdapter().getItemId(0));
		assertEquals("7", ((OnSelectAlbumEvent) events.get(0)).getSelectedAlbum());
	}
}
