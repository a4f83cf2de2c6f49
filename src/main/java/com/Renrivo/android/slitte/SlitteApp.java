package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;

/**
 * The application: holds the app context and the application-wide state the screens share.
 */
public class SlitteApp extends Application {

	private static SlitteApp Instance;

	private static boolean IsActivityInForground;
	private static boolean AppFromBackground;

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

	/** Whether this device is one of those listed for the store screenshots. */
	public static boolean isProductDevice() {
		return Arrays.asList(getAppContext().getResources().getStringArray(R.array.product_devices)).contains(Build.MODEL);
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for");
	}

	public static int getStatusBarHeight() {
		int id = getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getAppContext().getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isActivityInForground() {
		return IsActivityInForground;
	}

	public static void setIsActivityInForground(boolean isActivityInForground) {
		IsActivityInForground = isActivityInForground;
	}

	/** Set when the app went to the background, cleared when a reset starts it afresh. */
	public static void setAppFromBackground(boolean appFromBackground) {
		AppFromBackground = appFromBackground;
	}
}
