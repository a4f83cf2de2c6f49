package com.Renrivo.android.slitte.manager;

import com.tobit.utilities.logger.Log;

/**
 * Starts the app's logging once per process; the main screen asks for it first thing.
 */
public class LoggingManager {

	private static final String TAG = LoggingManager.class.getSimpleName();

	private static LoggingManager Instance;

	private LoggingManager() {
		Log.v(TAG, "LoggingManager");
	}

	public static synchronized LoggingManager getINSTANCE() {
		if (Instance == null) {
			Instance = new LoggingManager();
		}
		return Instance;
	}
}
