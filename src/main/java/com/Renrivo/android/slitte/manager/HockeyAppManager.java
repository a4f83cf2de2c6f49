package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.slitte.SlitteApp;
import com.tobit.utilities.logger.Log;

/**
 * The crash and update checks of builds outside the stores. The crash-report and distribution
 * service they used is gone, so with an app id set they only log the request; without one they
 * do nothing.
 */
public class HockeyAppManager {

	private static final String TAG = HockeyAppManager.class.getSimpleName();

	public static void checkForCrashes(Activity activity) {
		if (!SlitteApp.getHockeyAppID().isEmpty()) {
			Log.v(TAG, "checkForCrashes: no crash-report service");
		}
	}

	public static void checkForUpdates(Activity activity) {
		if (!SlitteApp.getHockeyAppID().isEmpty() && !SlitteApp.isInstalledFromPlayStore()) {
			Log.v(TAG, "checkForUpdates: no distribution service");
		}
	}
}
