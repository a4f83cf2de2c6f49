/*
 * Drives the main screen after a start with stored data and checks which tapp the navigation
 * manager shows after bottom bar clicks, drawer clicks, posted select events and back presses.
 * Each test edits the server data if it needs to, then calls launch(), which runs
 * StartedBefore.launch while the TestServer rule is up, and tearDown ends the activity through
 * pause, stop and destroy. Checks go through shown(), which idles the main looper before reading
 * the current fragment's Tab argument, so the work a click or event posted has run. The ids 101 to
 * 103, 201, 202 and 301 are the tapps of the server's data.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Tapp navigation on the started main screen: bottom bar, drawer, select events, history and back. */
@RunWith(RobolectricTestRunner.class)
public class TappNavigationTest {

	/**
	 * The rule starts the server and routes the app's hosts to it before each test, so edits to
	 * server.data() made before launch() are what the start fetches.
	 */
	@Rule
	public final TestServer server = new TestServer();
	/**
	 * Set only by launch(); tearDown calls pause on it, so a test that ends before launching fails
	 * there with a NullPointerException.
	 */
	private ActivityController<SlitteActivity> controller;
	private SlitteActivity activity;

	private void launch() throws Exception {
		controller = StartedBefore.launch();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** The id of the tapp the navigation manager shows, after the posted work ran. */
	private int shown() {
		// Idling first runs the fragment transaction the click or event posted; without it the
		// previous tapp's fragment would still be current.
		ShadowLooper.idleMainLooper();
		// Each tapp fragment carries its Tab under this argument key, which is how the shown tapp
		// id is read back.
		Tab tapp = activity.m_navigationManager.getCurrentFragment().getArguments().getParcelable("TAB_ARGS_PARCEL");
		return tapp.getTappID();
	}

	/** Runs the drawer's close animation frame by frame, as the window's drawing would. */
	private void settleDrawer() {
		// The limit of 100 frames of 20 ms (2 s of looper time) keeps the loop finite if the
		// drawer never closes, and the assert after it then fails; computeScroll steps the
		// drawer's scroller, which nothing else drives here without drawing.
		for (int frame = 0; frame < 100 && activity.m_DrawerLayout.isDrawerOpen(GravityCompat.END); frame++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			activity.m_DrawerLayout.computeScroll();
		}
	}

	/**
	 * The bottom navigation's first child holds the item views, so position 0 is the first bottom
	 * tapp (101), 1 is News (102).
	 */
	private void clickBottomItem(int position) {
		((ViewGroup) activity.<ViewGroup>findViewById(R.id.bottom_navigation).getChildAt(0)).getChildAt(position).performClick();
	}

	private static void post(OnSelectTapEvent event) {
		EventBus.getInstance().post(event);
	}

	@Test
	public void bottomBarDrawerAndSelectEventsShowTheirTapps() throws Exception {
		launch();
		// The first tapp, 101, is the one shown right after the start.
		assertEquals(101, shown());

		// reselecting the shown web tapp reloads it
		clickBottomItem(0);
		// Clicking the bottom item of the tapp already shown reloads its web view once instead of
		// building a new fragment; the shadow counts the reload calls.
		assertEquals(1, shadowOf(((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView()).getReloadInvocations());

		clickBottomItem(1);
		assertEquals(102, shown());
		assertTrue(activity.m_navigationManager.getCurrentFragment() instanceof RSSTapp);
		assertEquals("News", MainScreen.of(activity).checkedBottomItem);

		// Opened without animation so the drawer counts as open at once; position 6 of the drawer
		// list, counting the "General" header at 0, is "About us" (201).
		activity.m_DrawerLayout.openDrawer(GravityCompat.END, false);
		activity.tabsListView.performItemClick(null, 6, 6);
		assertEquals(201, shown());
		// Selecting from the drawer closes it with an animation, which only ends once settleDrawer
		// has run its frames.
		settleDrawer();
		assertFalse(activity.m_DrawerLayout.isDrawerOpen(GravityCompat.END));
		// 201 is also in the bottom bar, so the drawer selection checks its bottom item too.
		assertEquals("About us", MainScreen.of(activity).checkedBottomItem);

		// Each event type finds the tapp another way: 103 by id, "contact" by name (202), "News"
		// by text (102), "0" by position (101).
		post(new OnSelectTapEvent(103, null, TapEventType.TAPPID, false));
		assertTrue(activity.m_navigationManager.getCurrentFragment() instanceof PhotosTapp);
		post(new OnSelectTapEvent("contact", null, TapEventType.NAME));
		assertEquals(202, shown());
		post(new OnSelectTapEvent("News", null, TapEventType.TEXT));
		assertEquals(102, shown());
		post(new OnSelectTapEvent("0", null, TapEventType.POSITION));
		assertEquals(101, shown());

		// an id no tapp has is ignored
		post(new OnSelectTapEvent(999, null, TapEventType.TAPPID, false));
		assertEquals(101, shown());
	}

	@Test
	public void backClosesTheDrawerThenGoesBackThroughTheHistoryThenLeavesWithTheStreamStopped() throws Exception {
		// Group 1, child 0 is About us (201); its url gets SkipOnBackHistory=1 before the launch
		// so the started app reads it.
		JsonObject about = server.data().getAsJsonArray("tabGroups").get(1).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
		about.addProperty("url", "https://www.example/about?SkipOnBackHistory=1");
		launch();
		// The history built here is 101, 102, 201, 103.
		post(new OnSelectTapEvent(102, null, TapEventType.TAPPID, false));
		post(new OnSelectTapEvent(201, null, TapEventType.TAPPID, false));
		post(new OnSelectTapEvent(103, null, TapEventType.TAPPID, false));
		assertEquals(103, shown());

		activity.m_DrawerLayout.openDrawer(GravityCompat.END, false);
		// With the drawer open, back only closes it; 103 stays shown.
		activity.onBackPressed();
		settleDrawer();
		assertFalse(activity.m_DrawerLayout.isDrawerOpen(GravityCompat.END));
		assertEquals(103, shown());

		// About us asks to be left out of the history
		activity.onBackPressed();
		// From 103 back skips 201, the tapp marked to be left out, and lands on 102.
		assertEquals(102, shown());
		activity.onBackPressed();
		assertEquals(101, shown());

		// The stream is reported as playing; back at the first tapp then moves the task to the
		// back instead of finishing, 101 stays shown and a stop request for the audio service is
		// queued.
		EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(true));
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(101, shown());
		// The started-service queue also holds other services' intents, so the loop skips them
		// until the audio service's intent; an empty queue leaves null and the assert fails.
		Intent stop = shadowOf(TestApp.app()).getNextStartedService();
		while (stop != null && !AudioStreamService.class.getName().equals(stop.getComponent().getClassName())) {
			stop = shadowOf(TestApp.app()).getNextStartedService();
		}
		assertNotNull(stop);
		assertEquals("com.Renrivo.android.slitte.STOP_STREAM", stop.getAction());
	}

	@Test
	public void theShownTickerSelectedAgainAndASubTappAreShown() throws Exception {
		launch();
		post(new OnSelectTapEvent(102, null, TapEventType.TAPPID, false));
		RSSTapp ticker = (RSSTapp) activity.m_navigationManager.getCurrentFragment();
		// Selecting the ticker again by name keeps the same RSSTapp instance instead of making a
		// new one.
		post(new OnSelectTapEvent("news", null));
		assertEquals(102, shown());
		assertEquals(ticker, activity.m_navigationManager.getCurrentFragment());

		// 301 is a sub-tapp; selecting it by id shows its url.
		post(new OnSelectTapEvent(301, null, TapEventType.TAPPID, false));
		assertEquals(301, shown());
		assertEquals("https://www.example/chat", MainScreen.of(activity).shownUrl);
	}
}
