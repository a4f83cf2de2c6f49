/*
 * Hands link, notification and NFC intents to a running SlitteActivity. It then checks which tapp
 * TabManager reports as current and which URL the current NewURLFragment's web view last loaded.
 * The test registers itself on the EventBus before each test to record OnInstaLoggedInEvent codes,
 * and unregisters afterwards. Most cases are table rows fed through check, which delivers each
 * intent with SiteOverlayTest.deliver. Other tests store links in preferences and resume, or start
 * the splash screen and follow the intent it starts.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Links and notifications the main screen handles when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	/**
	 * SlitteActivity's own actions for protocol links and dynamic links; the splash and beacon
	 * actions are written out here as strings.
	 */
	private static final String CHAYNS = SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL;
	private static final String DYNAMIC = SlitteActivity.INTENT_ACTION_DYNAMICLINK_PROTOCOL;
	private static final String SPLASH = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
	private static final String BEACON = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * Access codes of the OnInstaLoggedInEvents posted during a test, in posting order.
	 */
	private final List<String> instagramCodes = new ArrayList<>();
	private ActivityController<SlitteActivity> controller;

	@Subscribe
	public void onInstaLoggedIn(OnInstaLoggedInEvent event) {
		instagramCodes.add(event.getAccessCode());
	}

	@Before
	public void setUp() {
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(this);
		// Guards the teardown against a test that never set the controller.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static Intent link(String action, String uri) {
		return new Intent(action, Uri.parse(uri));
	}

	/**
	 * Read from the TabManager singleton, not from the views, so it reports whatever tapp the app
	 * last selected.
	 */
	private static int shownTapp() {
		return TabManager.getINSTANCE().getCurrentTappId();
	}

	/**
	 * The cast fails if the current fragment is not a NewURLFragment, so this is only called once
	 * a tapp page is shown.
	 */
	private String shownUrl() {
		Fragment fragment = controller.get().m_navigationManager.getCurrentFragment();
		return shadowOf(((NewURLFragment) fragment).getWebView()).getLastLoadedUrl();
	}

	/** Hands each row's intent to the running app, then checks the tapp shown and, where given, the end of its URL. */
	private void check(Object[][] rows) {
		for (Object[] row : rows) {
			Intent intent = (Intent) row[0];
			SiteOverlayTest.deliver(controller, intent);
			// Row layout: the intent, the expected tapp ID and an optional URL suffix. The failure
			// message includes the intent and its extras so the failing row can be found.
			assertEquals(intent + " " + intent.getExtras(), row[1], shownTapp());
			if (row.length > 2) {
				assertTrue(shownUrl(), shownUrl().endsWith((String) row[2]));
			}
		}
	}

	@Test
	public void protocolAndDynamicLinksSelectTappsOpenChaynsCcAndLogIn() throws Exception {
		controller = TestApp.launch();
		// Rows run in order against one running screen, so a link that selects nothing keeps the
		// tapp from the row before: TappID=none stays on 202, and the unknown dynamic path stays
		// on 201. Links of the cc form open tapp 101 with the link URL-encoded as ccUrl. The
		// enforcelogin link posts code abc as an insta login, and the login link sets the web
		// token.
		check(new Object[][]{
				{link(CHAYNS, "chayns://selecttapp?InternalName=News"), 102},
				{link(CHAYNS, "chayns://selecttapp?ShowName=About%20us"), 201},
				{link(CHAYNS, "chayns://selecttapp?Position=2"), 103},
				{link(CHAYNS, "chayns://selecttapp?TappID=202&source=mail"), 202, "/contact?source=mail"},
				{link(CHAYNS, "chayns://selecttapp?TappID=none"), 202},
				{link(CHAYNS, "chayns://chayns.cc/abc"), 101, "/home?tappAction=cc&ccUrl=chayns%3A%2F%2Fchayns.cc%2Fabc"},
				{link(DYNAMIC, "https://link.example/selecttapp?TappID=201"), 201},
				{link(DYNAMIC, "https://link.example/unknown?TappID=202"), 201},
				{link(DYNAMIC, "https://chayns.cc/xyz"), 101, "&ccUrl=https%3A%2F%2Fchayns.cc%2Fxyz"},
				{link(DYNAMIC, "https://link.example/enforcelogin?code=abc"), 101},
				{link(CHAYNS, "chayns://login?accessToken=example-admin-token"), 101}});
		assertEquals(List.of("abc"), instagramCodes);
		assertEquals("example-admin-token", LoginManager.getInstance().getWebToken());
		// Once handled, the activity's intent is left with an empty action.
		assertEquals("", controller.get().getIntent().getAction());
	}

	@Test
	public void selectLocationOpensTheSiteOverlayAndBackClosesItInTheDefaultFlavour() throws Exception {
		controller = TestApp.launch();
		SlitteActivity activity = controller.get();
		// The targetUri travels URL-encoded inside the link.
		SiteOverlayTest.deliver(controller, link(CHAYNS, "chayns://selectlocation?siteId=55555-22222&targetUri=http%3A%2F%2Fsites.example%2Flabs"));
		TestApp.await(() -> activity.vChaynsSite != null);
		activity.onBackPressed();
		// Idling for a second lets the overlay's closing finish before vChaynsSite is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(activity.vChaynsSite);
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void storedLinksAreHandledOnResumeOnceLoggedInToMyChayns() throws Exception {
		// Under the mcc999 resource qualifier, a stored dynamic link leaves the tapp unchanged on
		// resume until a session is opened.
		controller = TestApp.launch();
		int first = shownTapp();
		Preferences.setPreference(TestApp.app(), "PREF_DYNAMIC_LINK_PARAM", "https://link.example/selecttapp?TappID=201");
		controller.pause().resume();
		assertEquals(first, shownTapp());

		// logged in, the stored dynamic link goes before the chayns.cc link, and both are used up
		LoginManager.getInstance().openTobitSession(LoginTypes.None, "example-admin-token");
		Preferences.setPreference(TestApp.app(), "PREF_CC_LINK_PARAM", "chayns://chayns.cc/abc");
		controller.pause().resume();
		assertEquals(201, shownTapp());
		// Once used, the cc link preference is removed.
		assertNull(Preferences.getPreference(TestApp.app(), "PREF_CC_LINK_PARAM", null));
		Preferences.setPreference(TestApp.app(), "PREF_CC_LINK_PARAM", "chayns://chayns.cc/abc");
		// With no dynamic link left, the stored cc link alone loads the first tapp with the ccUrl
		// query appended.
		controller.pause().resume();
		assertEquals(first, shownTapp());
		assertTrue(shownUrl().endsWith("?tappAction=cc&ccUrl=chayns%3A%2F%2Fchayns.cc%2Fabc"));
	}

	@Test
	public void beaconAndSplashNotificationsSelectTheirTappsAndNfcTagsReachTheNfcHandling() throws Exception {
		controller = TestApp.launch();
		// Beacon extras name a tapp to select; the row without an action extra keeps 103 from the
		// row before rather than showing News. Splash rows select by rss type, by tappId, or by a
		// tapp name that may also be given as an ID.
		check(new Object[][]{
				{new Intent(BEACON).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 1).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "Photos"), 103},
				{new Intent(BEACON).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "News"), 103},
				{new Intent(SPLASH).putExtra("id", "7").putExtra("type", "rss-News"), 102},
				{new Intent(SPLASH).putExtra("tappId", "201"), 201},
				{new Intent(SPLASH).putExtra("type", "ShowTapp").putExtra("tappname", "Contact"), 202},
				{new Intent(SPLASH).putExtra("type", "ShowTapp").putExtra("tappname", "103"), 103}});

		// a tag no page asked for: handled in the background, which uses up the intent
		SiteOverlayTest.deliver(controller, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		// The handled tag intent is replaced by null, which ends the wait.
		TestApp.await(() -> controller.get().getIntent() == null);
		assertEquals(103, shownTapp());
	}

	@Test
	public void launcherHandsANotificationsActionDataAndExtrasOnToTheMainScreen() throws Exception {
		Uri data = Uri.parse("chayns://notification/7");
		// The launcher intent gets the splash action, data and a tappId extra; the wait ends when
		// the splash screen has started an activity.
		Robolectric.buildActivity(SlitteSplashScreenActivity.class, TestApp.launcher().setAction(SPLASH).setData(data).putExtra("tappId", "201")).setup();
		TestApp.await(() -> shadowOf(TestApp.app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(SlitteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SPLASH, next.getAction());
		assertEquals(data, next.getData());
		// The started intent itself launches the main screen, which then selects tapp 201 from the
		// tappId extra.
		controller = Robolectric.buildActivity(SlitteActivity.class, next).setup();
		TestApp.await(() -> shownTapp() == 201);
	}
}
