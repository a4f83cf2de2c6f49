/*
 * Checks that SlitteActivity's bottom navigation, drawer footer and site overlay follow
 * LoginManager sessions. Tests first store or fetch server data and launch through launchWithData.
 * They then open or close sessions directly on LoginManager and wait with TestApp.await for the
 * views to change. A third test checks that only a user image change flagged true rebuilds the
 * more-tabs view.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: the main screen follows logins and logouts; relogin on a shown location; sign-in results. */
@RunWith(RobolectricTestRunner.class)
public class LoginEventsTest {

	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;

	@After
	public void close() {
		TestApp.close(controller);
	}

	/** Launches the app and waits until the main screen shows the server's tabs. */
	static ActivityController<SlitteActivity> launchWithData() throws Exception {
		// Shared with DrawerFooterTest. More than two adapter rows is taken as the sign that the
		// server's tabs have arrived.
		ActivityController<SlitteActivity> controller = TestApp.launch();
		TestApp.await(() -> controller.get().nListViewAdapter.getCount() > 2);
		return controller;
	}

	/**
	 * Size of the bottom navigation menu: 0 with forced login and no session, 5 once logged in.
	 */
	private static int bottomItems(SlitteActivity activity) {
		return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().size();
	}

	@Test
	public void withForcedLoginTheMenuAndFooterFollowLoginAndLogout() throws Exception {
		// the stored settings of an earlier start ask for a login
		server.data().getAsJsonObject("settings").addProperty("forceLogin", true);
		DrawerFooterTest.storeSettings();
		controller = launchWithData();
		SlitteActivity activity = controller.get();
		// With forced login, the launch starts the login activity.
		assertEquals(TobitLoginActivity.class.getName(), shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, bottomItems(activity));
		TextView logout = activity.findViewById(R.id.tvLogin);
		assertEquals(View.GONE, logout.getVisibility());

		// the login screen is in front; a login the account service refuses changes nothing
		controller.pause();
		// The pause stands for the login screen being in front. A credential login that the
		// account service refuses must leave the bottom items at zero.
		LoginManager.getInstance().openTobitSession(LoginTypes.Tobit, null, "user@mail.example", "wrong");
		TestApp.await(() -> true);
		assertEquals(0, bottomItems(activity));
		// A session opened with the admin token, followed by a resume, brings five bottom items
		// and tapp 101.
		LoginManager.getInstance().openTobitSession(LoginTypes.Tobit, "example-admin-token");
		controller.resume();
		TestApp.await(() -> bottomItems(activity) == 5 && activity.m_navigationManager.getCurrentFragment() != null);
		assertEquals(101, MainScreen.of(activity).shownTapp.getTappID());
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertEquals("Log out", logout.getText().toString());

		// Logout ends the session and empties the bottom menu again.
		logout.performClick();
		TestApp.await(() -> bottomItems(activity) == 0);
		assertFalse(LoginManager.getInstance().isLoggedIn());
		assertEquals(View.GONE, logout.getVisibility());
	}

	@Test
	public void aLoginReloadsTheShownLocationSiteWithTheWebToken() throws Exception {
		// launchWithSite shows a location site in the overlay web view; before login, its load
		// carries no Authorization header.
		controller = WebChromeAndClientTest.launchWithSite();
		SlitteActivity activity = controller.get();
		TestApp.await(() -> shadowOf(activity.webviewChaynsSite).getLastLoadedUrl() != null && activity.vChaynsSite.isShown());
		assertFalse(shadowOf(activity.webviewChaynsSite).getLastAdditionalHttpHeaders().containsKey("Authorization"));

		// Opening a session reloads the site with the web token as a bearer header, plus the
		// X-mychanys header set to "1".
		LoginManager.getInstance().openTobitSession(LoginTypes.Tobit, "example-admin-token");
		TestApp.await(() -> shadowOf(activity.webviewChaynsSite).getLastAdditionalHttpHeaders().containsKey("Authorization"));
		assertEquals("Bearer example-admin-token", shadowOf(activity.webviewChaynsSite).getLastAdditionalHttpHeaders().get("Authorization"));
		assertEquals("1", shadowOf(activity.webviewChaynsSite).getLastAdditionalHttpHeaders().get("X-mychanys"));
		assertTrue(shadowOf(activity.webviewChaynsSite).getLastLoadedUrl().startsWith("https://site.example/page"));
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void aChangedUserImageRebuildsTheMoreTabsView() throws Exception {
		// the data of an earlier start is stored
		TestApp.app().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		// The full data is fetched before launch, and the wait ends once TabManager has tab
		// groups.
		TestApp.await(() -> !TabManager.getINSTANCE().getTabGroups().isEmpty());
		controller = launchWithData();
		SlitteActivity activity = controller.get();
		activity.showMoreTabsView();
		// moreBottomTabs is read by reflection; whether it is the same instance shows whether the
		// view was rebuilt.
		Object moreTabs = ReflectionHelpers.getField(activity, "moreBottomTabs");

		// Posting false keeps the same instance; posting true builds a new one.
		EventBus.getInstance().post(new OnUserImageChanged(false));
		assertSame(moreTabs, ReflectionHelpers.getField(activity, "moreBottomTabs"));
		EventBus.getInstance().post(new OnUserImageChanged(true));
		assertNotSame(moreTabs, ReflectionHelpers.getField(activity, "moreBottomTabs"));
	}
}
