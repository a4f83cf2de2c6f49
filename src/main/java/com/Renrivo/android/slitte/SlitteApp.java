package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context and the application-wide state the screens share.
 */
public class SlitteApp extends Application {

	private static SlitteApp Instance;

	@Override
	public void onCreate() {
		super.onCreate();
		Instance = this;
	}

	public static Context getAppContext() {
		return Instance.getApplicationContext();
	}

	public static String getAppName() {
		return getAppContext().getString(R.string.app_name);
	}
}
