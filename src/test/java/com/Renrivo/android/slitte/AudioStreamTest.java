/*
 * Tests the location's web radio. The toolbar button starts AudioStreamService with the stream
 * URL, and a second press, hiding the button or the wifi-only rule sends the stop action.
 * Robolectric only records started services, so runStreamIntent takes each recorded intent and
 * hands it to a service built once per test; a press must therefore come before runStreamIntent.
 * ShadowMediaPlayer is told that the stream exists so the service's player can prepare it, and
 * play and stop wait for SlitteApp's play flag, which changes later.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The location's web radio: the toolbar's play button, the stream service and their events. */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamTest {

	/**
	 * This URL is both registered with the shadow player and expected as the intent's stream
	 * extra.
	 */
	private static final String STREAM = "https://radio.example/stream.mp3";

	@Rule
	public final TestServer server = new TestServer();

	private final Application app = TestApp.app();
	/**
	 * Built once per test instance, so every stream intent of a test reaches the same service and
	 * its player.
	 */
	private final AudioStreamService service = Robolectric.setupService(AudioStreamService.class);
	private ActivityController<SlitteActivity> controller;
	private ImageView button;

	/** The device's media player can play the location's stream. */
	@Before
	public void streamPlaysHere() {
		// MediaInfo takes a 60000 ms duration and a 0 ms preparation delay; without it the shadow
		// player has no info for this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void close() {
		TestApp.close(controller);
	}

	private void launch() throws Exception {
		controller = TestApp.launch();
		button = controller.get().findViewById(R.id.menu_slitte_play_audio);
	}

	/** Hands the stream intent the screen started on to the running service, as Android does. */
	private Intent runStreamIntent() {
		// Each call consumes one recorded service start and fails if it was another service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AudioStreamService.class.getName(), intent.getComponent().getClassName());
		// Runs the intent with flags 0 and start id 1.
		service.onStartCommand(intent, 0, 1);
		return intent;
	}

	private void play() throws Exception {
		button.performClick();
		assertEquals(STREAM, runStreamIntent().getStringExtra("INTENT_EXTRA_STREAM_URL"));
		LaterStart.await(SlitteApp::isPlayStream);
	}

	private void stop() throws Exception {
		assertEquals("com.Renrivo.android.slitte.STOP_STREAM", runStreamIntent().getAction());
		LaterStart.await(() -> !SlitteApp.isPlayStream());
	}

	private int icon() {
		// The resource id the drawable was created from is what tells the play icon from the stop
		// icon.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playButtonOfTheSettingsStreamPlaysAndStops() throws Exception {
		launch(); // the splash screen got the settings with their stream
		LaterStart.await(() -> button.getVisibility() == View.VISIBLE);

		play();
		assertEquals(R.drawable.ic_action_stop_stream, icon());
		button.performClick();
		stop();
		assertEquals(R.drawable.ic_action_play_stream, icon());
	}

	@Test
	public void hidingTheButtonOrLosingWifiStopsTheStream() throws Exception {
		// Stored data makes this a later start, and the services started at launch run before
		// play.
		LaterStart.storeData();
		launch();
		TestApp.runStartedServices();
		play();

		EventBus.getInstance().post(new OnShowPlayPauseButton(false));
		assertEquals(View.GONE, button.getVisibility());
		// Hiding the button is also stored as a preference.
		assertEquals(false, Preferences.getPreference(app, "PREF_PLAYBACK_BUTTON_VISIBLE", true));
		stop();
		EventBus.getInstance().post(new OnShowPlayPauseButton(true));
		assertEquals(View.VISIBLE, button.getVisibility());

		play();
		Preferences.setPreference(app, "PREF_AUDIO_ONLY_ON_WIFI", true); // and the device is on mobile data
		button.performClick();
		// With wifi-only set and no wifi, the press hides the button and stops the stream instead
		// of switching its icon.
		assertEquals(View.GONE, button.getVisibility());
		stop();
	}
}
