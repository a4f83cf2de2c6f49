/*
 * Checks SlitteActivity's NFC handling, with the shadow NfcAdapter reporting hardware and the
 * package manager reporting the NFC feature. Each test launches the main screen, waits for the
 * drawer adapter, and registers itself on the EventBus to record OnProCardEvent and OnNFCEvent.
 * Pages register their callbacks by calling the ChaynsCallDispatcher JavaScript interface of the
 * current web view. Card taps arrive as new intents, and each answer is read as the last
 * JavaScript the web view evaluated.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Vibrator;

import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NFC: foreground dispatch, a tapped card read to the page that asks for it, recognition. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Both event types share this list in posting order; tests clear it before each step whose
	 * events they count.
	 */
	private final List<Object> events = new ArrayList<>();
	private ActivityController<SlitteActivity> controller;
	private SlitteActivity activity;

	@Subscribe
	public void onProCard(OnProCardEvent event) {
		events.add(event);
	}

	@Subscribe
	public void onNfc(OnNFCEvent event) {
		events.add(event);
	}

	@Before
	public void launch() throws Exception {
		// NFC presence is set before launch, so the activity sees it when it resumes, where the
		// first test finds foreground dispatch enabled.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(TestApp.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		controller = TestApp.launch();
		activity = controller.get();
		TestApp.await(() -> activity.nListViewAdapter != null && activity.nListViewAdapter.getCount() > 2);
		// Registered after the launch wait, so events posted during launch are not recorded.
		EventBus.getInstance().register(this);
	}

	/** The shown page calls the action with the value (JSON, ' for "), its answers going to its function. */
	private void pageCalls(String action, String value, String function) {
		((ChaynsCallDispatcher) shadowOf(page()).getJavascriptInterface(ChaynsCallDispatcher.INTERFACE_NAME))
				.call(("{'action':'" + action + "','value':" + value + ",'callback':'" + function + "'}").replace('\'', '"'));
	}

	/**
	 * The cast fails if the current fragment is not a NewURLFragment.
	 */
	private ChaynsWebView page() {
		return ((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView();
	}

	private String answer() {
		return shadowOf(page()).getLastEvaluatedJavascript();
	}

	/** A card is tapped: the system hands its intent to the running screen (single top). */
	private void tap(byte... cardId) throws Exception {
		// Pause, new intent and resume mimic a single-top delivery of the tag intent, with the
		// card bytes as EXTRA_ID. Idling for 200 ms lets delayed steps run, and a null intent
		// shows the tap was handled.
		controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, cardId)).resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TestApp.await(() -> activity.getIntent() == null);
		TestApp.await(() -> true);
	}

	private static Object field(Object event, String name) {
		return ReflectionHelpers.getField(event, name);
	}

	@After
	public void close() {
		EventBus.getInstance().unregister(this);
		controller.pause();
		// Croutons are queued outside the activity, so they are cancelled here to keep them out of
		// the next test's window.
		Crouton.cancelAllCroutons();
	}

	@Test
	public void foregroundDispatchOnResumeAndOffInUserModeUnlessTheAppModeKeepsIt() throws Exception {
		// The manifest's requested permissions must include NFC.
		String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(permissions).contains(Manifest.permission.NFC));
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		assertSame(activity, shadowOf(adapter).getEnabledActivity());
		assertEquals(NfcAdapter.ACTION_TAG_DISCOVERED, shadowOf(adapter).getFilters()[0].getAction(0));

		// With nfcAlwaysEnabled true in the stored app mode, switching to user mode leaves
		// dispatch on. With false, the activity is disabled.
		Preferences.setPreference(activity, "PREF_SETTINGS_APP_MODE", "{\"nfcAlwaysEnabled\":true}");
		activity.toggleMode(Globals.eUserModes.User);
		assertNull(shadowOf(adapter).getDisabledActivity());

		Preferences.setPreference(activity, "PREF_SETTINGS_APP_MODE", "{\"nfcAlwaysEnabled\":false}");
		activity.toggleMode(Globals.eUserModes.User);
		assertSame(activity, shadowOf(adapter).getDisabledActivity());
	}

	@Test
	public void aTappedCardReachesThePageThatAsksForItsRfidPersonOrRecognition() throws Exception {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Before any page has asked, a tap posts no event and does not vibrate.
		tap((byte) 0x04, (byte) 0xA2, (byte) 0x1F);
		assertTrue("a page that did not ask hears of no card", events.isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());

		pageCalls("setNFCRfidCallback", "{'enabled':true}", "onRfid");
		tap((byte) 0x04, (byte) 0xA2, (byte) 0x1F);
		TestApp.await(() -> answer() != null);
		// The RFID string gives the bytes in reverse order as uppercase hex, so 04 A2 1F becomes
		// 1FA204.
		assertEquals("onRfid(\"1FA204\");", answer());

		pageCalls("setNFCPersonIdCallback", "{'enabled':true}", "onPerson");
		events.clear();
		tap((byte) 0x04, (byte) 0xA2, (byte) 0x1F);
		// With the person callback, one tap yields two events, the first carrying m_rfid. The
		// vibration pattern and the recognized-card crouton follow.
		TestApp.await(() -> events.size() == 2);
		assertEquals("1FA204", field(events.get(0), "m_rfid"));
		assertEquals("the server knows the card's person", "onPerson(\"1234-5678\");", answer());
		assertArrayEquals(new long[]{0, 150, 100, 150, 100}, shadowOf(vibrator).getPattern());
		TestApp.await(() -> Croutons.texts(activity).contains(activity.getString(R.string.this_card_with_is_reconized, "1234-5678")));

		events.clear();
		tap((byte) 0x05);
		TestApp.await(() -> events.size() == 2);
		// The second card is expected to map to no account, so the person callback gets null.
		assertEquals("no account is known for an unregistered card", "onPerson(null);", answer());
		// the crouton waits for the one before it to go
		LaterStart.await(() -> Croutons.texts(activity).contains(activity.getString(R.string.no_account_with_this_card_found)));

		events.clear();
		// With recognition and an interval of 60000 ms, a second tap of 01 02 within the interval
		// is dropped. The three taps therefore give two events, 0201 and then 03, and the answer
		// for 03 is the last evaluated.
		pageCalls("setNFCRfidCallback", "{'enabled':true,'recognition':true,'interval':60000}", "onRfid");
		tap((byte) 0x01, (byte) 0x02);
		tap((byte) 0x01, (byte) 0x02);
		tap((byte) 0x03);
		TestApp.await(() -> events.size() == 2);
		assertEquals("the same card again within the interval is left out", "0201", field(events.get(0), "m_rfid"));
		assertEquals("onRfid(\"03\");", answer());

		events.clear();
		// Selecting tapp 201 posts an OnNFCEvent that turns NFC off.
		EventBus.getInstance().post(new OnSelectTapEvent(201, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		TestApp.await(() -> !events.isEmpty());
		assertFalse(((OnNFCEvent) events.get(0)).isActivate());
	}
}
