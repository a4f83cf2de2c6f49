package com.Renrivo.android.slitte;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;

import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app as on a later start: the data an earlier start downloaded is stored. Its waits let the
 * clock run on, so the app's delayed steps (a first start's download, the check-in dialog) happen.
 */
public class LaterStart {

	/** Runs the app's data service for all data, as the earlier start did, which also ended the first start. */
	public static void storeData() throws Exception {
		TestApp.app().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		awaitUpdate(() -> { });
		Preferences.setPreference(TestApp.app(), "first_start", false);
	}

	/** Runs the looper with the clock moving on and the started services until the condition holds. */
	public static void await(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			TestApp.runStartedServices();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Runs the action, waits for the data update it causes and lets what follows it happen. */
	public static void awaitUpdate(Runnable action) throws Exception {
		UpdateCounter counter = new UpdateCounter();
		EventBus.getInstance().register(counter);
		action.run();
		await(() -> counter.updates > 0);
		long end = SystemClock.uptimeMillis() + 500;
		await(() -> SystemClock.uptimeMillis() >= end);
		EventBus.getInstance().unregister(counter);
	}

	/** The first dialog shown after the given one. */
	public static AlertDialog awaitDialogAfter(AlertDialog previous) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's button; the dialog hands the press on through the main looper. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static class UpdateCounter {
		int updates;

		@Subscribe
		public void onUpdate(OnUpdateCompleteEvent event) {
			updates++;
		}
	}
}
