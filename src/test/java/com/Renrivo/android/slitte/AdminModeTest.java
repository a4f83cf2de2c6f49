/*
 * Robolectric tests of the admin mode. A stored login token and stored data make the activity
 * start as a later start, and each test switches the mode through the drawer's last row. The setup
 * waits until a NewURLFragment is current, so the cast in shownPage holds, and the teardown closes
 * the controller. The tests check the mode, the UAC group 1 flag and the shown web view's reload
 * count, across a recreate and after the server drops the group.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The admin mode of a user in UAC group 1, switched in the drawer's last row. */
@RunWith(RobolectricTestRunner.class)
public class AdminModeTest {

	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;

	/** The server's user (in UAC group 1) logged in on an earlier start, which stored the data. */
	@Before
	public void adminLoggedIn() throws Exception {
		// The token makes the start count as logged in, and storeData writes the data an earlier
		// start would have left.
		Preferences.setPreference(TestApp.app(), "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		LaterStart.storeData();
		controller = TestApp.launch();
		// The tests read this fragment's web view, so the setup waits until the fragment is
		// current.
		LaterStart.await(() -> controller.get().m_navigationManager.getCurrentFragment() instanceof NewURLFragment);
	}

	@After
	public void close() {
		TestApp.close(controller);
	}

	private void pressAdminRow() {
		ListView list = controller.get().findViewById(R.id.tabs_listview);
		// The admin row is the adapter's last item, and ListView positions count the header views
		// first: 1 header and 5 items give position 5.
		int row = list.getHeaderViewsCount() + controller.get().nListViewAdapter.getCount() - 1;
		list.performItemClick(null, row, row);
	}

	private ShadowWebView shownPage() {
		return shadowOf(((NewURLFragment) controller.get().m_navigationManager.getCurrentFragment()).getWebView());
	}

	@Test
	public void adminRowSwitchesTheModeAndReloadsTheTapp() throws Exception {
		assertTrue(MainScreen.of(controller.get()).drawer.contains("Admin"));
		// The count is taken before the press, so the check below is relative to it.
		int reloads = shownPage().getReloadInvocations();
		pressAdminRow();
		assertEquals(Globals.eUserModes.Admin, controller.get().getUserMode());
		assertTrue(SlitteApp.isInUACGroup(1, true));
		assertEquals(reloads + 1, shownPage().getReloadInvocations());

		// The mode has to survive a recreate of the activity.
		controller.recreate();
		assertEquals(Globals.eUserModes.Admin, controller.get().getUserMode());

		pressAdminRow();
		assertEquals(Globals.eUserModes.User, controller.get().getUserMode());
		assertFalse(SlitteApp.isInUACGroup(1, true));

		// a tapp selected just now has no page yet when the mode switches: it loads in the new mode
		controller.get().onSelectTabEvent(new OnSelectTapEvent(201, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		// A press right after selecting a tapp still switches the mode, here from User back to
		// Admin.
		pressAdminRow();
		assertEquals(Globals.eUserModes.Admin, controller.get().getUserMode());
	}

	@Test
	public void leavingTheAdminGroupEndsTheAdminMode() throws Exception {
		pressAdminRow();
		// Removes the first UAC group of the server's first user; the asserts below show that this
		// ends the admin rights.
		JsonArray groups = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("uacGroups");
		groups.remove(0);

		controller.pause().resume(); // the tabs are loaded again
		// The tabs load again without blocking, so the test waits for the mode to fall back to
		// User.
		LaterStart.await(() -> controller.get().getUserMode() == Globals.eUserModes.User);
		assertFalse(MainScreen.of(controller.get()).drawer.contains("Admin"));
		assertFalse(controller.get().isAdmin());
	}
}
