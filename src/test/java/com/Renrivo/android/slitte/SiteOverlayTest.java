/*
 * Opens a site overlay over the main screen in two ways: from a bundle extra at launch, and from a
 * selectlocation link delivered to the running activity. siteLoaded waits until the overlay's web
 * view has loaded a given URL and returns its Robolectric shadow. Through that shadow the tests
 * read request headers and drive the chrome client, history and JavaScript bridge. assertClosed
 * defines a closed overlay: no overlay view, the right drawer unlocked, and Home selected again in
 * the bottom bar. The mcc999 qualifier selects the resource set all these tests run under.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory.WebviewType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The site overlay of the myChayns app, opened from a notification's bundle or a selectlocation link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class SiteOverlayTest {

	@Rule
	public final TestServer server = new TestServer();
	private ActivityController<SlitteActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs the rest of the lifecycle so each test ends with the activity destroyed. It is
			// skipped when no test launched one.
			controller.pause().stop().destroy();
		}
	}

	/** Hands an intent to the running main screen as Android does: pause, new intent, resume. */
	static void deliver(ActivityController<SlitteActivity> controller, Intent intent) {
		controller.pause().newIntent(intent).resume();
		// Idling for a second lets work posted while handling the intent run before the caller
		// checks anything.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static Intent selectLocation(String link, String targetUri) {
		// The link becomes the intent's data and the target URI travels as an extra.
		return new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse(link)).putExtra("CHAYNS_INTENT_EXTRA_TARGETURI", targetUri);
	}

	private static ShadowWebView siteLoaded(SlitteActivity activity, String url) throws Exception {
		// Waits for both the web view and a load of exactly this URL. A further second of idling
		// then lets follow-up work posted after the load run.
		TestApp.await(() -> activity.webviewChaynsSite != null && url.equals(shadowOf(activity.webviewChaynsSite).getLastLoadedUrl()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(activity.webviewChaynsSite);
	}

	private static int drawerLock(SlitteActivity activity) {
		// Lock mode of the right-hand drawer. The overlay is expected to lock it closed while
		// shown and unlock it on close.
		return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.RIGHT);
	}

	/** The text of the selected item of the myChayns bottom bar, null when none is selected. */
	private static String selectedBottomItem(View view) {
		// Searches depth first and returns the first selected item. The instanceof test in the
		// loop condition ends the loop at once for views that are not groups.
		if (view instanceof CustomBottomNavigationMenuItem && view.isSelected()) {
			return ((CustomBottomNavigationMenuItem) view).getTab().getText();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String selected = selectedBottomItem(((ViewGroup) view).getChildAt(i));
			if (selected != null) {
				return selected;
			}
		}
		return null;
	}

	private static void assertClosed(SlitteActivity activity) {
		// Idles first so that closing work posted to the looper has run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(activity.vChaynsSite);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(activity));
		assertEquals("Home", selectedBottomItem(activity.findViewById(R.id.rlBottomNavigationView)));
	}

	@Test
	public void chaynsSiteBundleOpensTheSiteBehindItsRedirectAndBackClosesIt() throws Exception {
		// The bundle carries the external URL, the site id, a login flag and a query suffix that
		// is appended to the loaded URL.
		Bundle site = new Bundle();
		site.putString("INTENT_EXTRA_URL_EXTERN", "http://sites.example/labs");
		site.putString("INTENT_SITEID", "77777-11111");
		site.putBoolean("INTENT_LOGIN", true);
		site.putString("TAPP_ADDITIONAL_PARAM", "?tappAction=news");
		// Passed as an extra of the launcher intent, so the overlay opens during start-up.
		controller = TestApp.launch(TestApp.launcher().putExtra("chaynsSite", site));
		SlitteActivity activity = controller.get();

		// the HEAD request followed the server's redirect; the page loads with the bundle's login
		// flag, and the site is followed for push
		ShadowWebView web = siteLoaded(activity, "http://sites.example/labs/start?tappAction=news");
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		assertEquals("1", headers.get("chayns-login"));
		// No session is opened in this test, so no bearer header is sent. The selectlocation test
		// opens one and expects it.
		assertNull(headers.get("Authorization"));
		// Polled rather than asserted at once, so following the site may finish after the page
		// load.
		TestApp.await(() -> MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist("77777-11111"));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity));
		assertNull(selectedBottomItem(activity.findViewById(R.id.rlBottomNavigationView)));

		// the site's chrome client grants the page the camera the app may use and answers its location prompt
		shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA);
		// Collects each callback's answer in order, so one assertion checks both answers.
		List<Object> answers = new ArrayList<>();
		web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
			public Uri getOrigin() { return Uri.parse("http://sites.example"); }
			public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
			// Records only the first granted resource, which is enough for this one-item request.
			public void grant(String[] resources) { answers.add(resources[0]); }
			public void deny() { answers.add("denied"); }
		});
		shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The lambda serves as the geolocation callback and records origin, allow and retain as
		// one string.
		web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://sites.example", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		// Runs anything the chrome client posted before the answers are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE, "http://sites.example true true"), answers);

		// pulling down reloads the page the site shows now, with the headers
		web.pushEntryToHistory("http://sites.example/labs/news");
		// The refresh listener is read from the layout's private field by reflection and called
		// directly, just as a pull would call it.
		SwipeRefreshLayout swipe = activity.vChaynsSite.findViewById(R.id.swipeContainer);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		assertEquals("http://sites.example/labs/news", web.getLastLoadedUrl());
		// The same header map as the first load, so the reload keeps the login header.
		assertEquals(headers, web.getLastAdditionalHttpHeaders());
		// the site's page switches the overlay's pull-to-refresh off, not the tapp's
		((ChaynsCallDispatcher) web.getJavascriptInterface(ChaynsCallDispatcher.INTERFACE_NAME))
				.call("{\"action\":\"pullToRefresh\",\"value\":{\"enabled\":false}}");
		// Idles so that anything the bridge call posted has run before the check.
		ShadowLooper.idleMainLooper();
		assertFalse(swipe.isEnabled());
		// The main web view's pull-to-refresh is still on, so the call reached only the overlay.
		assertTrue(activity.isPTREnabled(WebviewType.MAIN_WEBVIEW));

		// back goes back in the site first, then closes it
		web.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(activity.vChaynsSite.isShown());
		// Without history, the next back press closes the overlay.
		web.setCanGoBack(false);
		activity.onBackPressed();
		assertClosed(activity);
	}

	@Test
	public void selectLocationLinkOpensAFollowedSiteWithItsIconAndTheBurgerIconClosesIt() throws Exception {
		// The session is opened before launch, and the overlay's request later carries its token
		// as a bearer header.
		LoginManager.getInstance().openTobitSession(LoginTypes.None, "example-admin-token");
		controller = TestApp.launch(TestApp.launcher());
		SlitteActivity activity = controller.get();
		// Waits until launch has followed site 12345-67890, the id the link below names.
		TestApp.await(() -> MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist("12345-67890"));

		// a link naming no site opens nothing
		deliver(controller, new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse("chayns://selectlocation?tappAction=news")));
		// The link with no siteId left the overlay unset.
		assertNull(activity.vChaynsSite);

		deliver(controller, selectLocation("chayns://selectlocation?siteId=12345-67890&tappAction=news", "http://sites.example/labs/start"));
		ShadowWebView web = siteLoaded(activity, "http://sites.example/labs/start?tappAction=news");
		assertEquals("Bearer example-admin-token", web.getLastAdditionalHttpHeaders().get("Authorization"));
		// Once the site icon is drawn in the centre, the progress bar is expected to be gone.
		TestApp.await(() -> activity.centerIcon.getDrawable() != null);
		assertEquals(View.GONE, activity.pbChaynsWebview.getVisibility());

		// The burger button in the action bar's custom view closes the overlay as well.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed).performClick();
		assertClosed(activity);
	}

	@Test
	public void siteTheServerDoesNotConfirmOpensAtItsOwnUrl() throws Exception {
		// Turns the served file's Base64 text into the raw image bytes that the bundle passes on.
		byte[] icon = Base64.getDecoder().decode(server.data().getAsJsonObject("files").get("/images/photos.png").getAsString());
		Bundle site = new Bundle();
		site.putString("INTENT_EXTRA_URL_EXTERN", "http://sites.example/closed");
		site.putString("INTENT_SITEID", "77777-11111");
		// This bundle turns push notification off and gives no login flag.
		site.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
		site.putString("TAPP_ADDITIONAL_PARAM", "?tappAction=news");
		site.putByteArray("icon", icon);
		controller = TestApp.launch(TestApp.launcher().putExtra("chaynsSite", site));
		SlitteActivity activity = controller.get();

		// not found: the site's own URL, with the bundle's icon in place of the progress bar
		siteLoaded(activity, "http://sites.example/closed?tappAction=news");
		// A width of 8 matches the served image, showing the centre icon was built from the
		// bundle's bytes.
		assertEquals(8, ((BitmapDrawable) activity.centerIcon.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, activity.pbChaynsWebview.getVisibility());

		// not reached (an https site the local server cannot tunnel to): the same
		deliver(controller, selectLocation("chayns://selectlocation?siteId=77777-11111&tappAction=news", "https://sites.example/labs"));
		siteLoaded(activity, "https://sites.example/labs?tappAction=news");
	}
}
