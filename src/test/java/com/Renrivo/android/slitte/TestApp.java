package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Starts the app as Android does, from its launcher, and runs the services it starts. */
public class TestApp {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent the launcher starts the app with. */
	public static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	public static ActivityController<SlitteActivity> launch() throws Exception {
		return launch(launcher());
	}

	/** Starts the launcher activity with the intent and builds the main screen it leads to once it has the data. */
	public static ActivityController<SlitteActivity> launch(Intent launch) throws Exception {
		Robolectric.buildActivity(SlitteSplashScreenActivity.class, launch).setup();
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(SlitteActivity.class, next).setup();
	}

	/** Launches the app and waits until the main screen shows the server's tabs. */
	public static SlitteActivity launchWithData() throws Exception {
		SlitteActivity activity = launch().get();
		await(() -> activity.nListViewAdapter != null && activity.nListViewAdapter.getCount() > 2);
		return activity;
	}

	/** Ends the activity as Android does, so it leaves the buses, and drops its croutons (their queue outlives a test). */
	public static void close(ActivityController<SlitteActivity> controller) {
		if (controller != null) {
			controller.pause().stop().destroy();
			Crouton.cancelAllCroutons();
		}
	}

	/** Runs the services the app started so far, as Android would, one after the other. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper and the started services until the condition holds. */
	public static void await(BooleanSupplier condition) throws Exception {
		TestServer.await(() -> {
			try {
				runStartedServices();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			return condition.getAsBoolean();
		});
	}
}
