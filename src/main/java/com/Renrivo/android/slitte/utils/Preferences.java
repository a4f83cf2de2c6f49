/*
 * Each call fetches the default SharedPreferences for the given context; getters return the
 * default when the key is absent, and setters commit with apply(). apply() updates the in-memory
 * values at once and writes to disk in the background, so a read right after a set already sees
 * the new value.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences, which the settings screen writes too.
 */
public class Preferences {

	private static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean exists(Context context, String key) {
		return get(context).contains(key);
	}

	/**
	 * The overload is picked by the default's type, and a key must be read with the type it was
	 * written with; otherwise SharedPreferences throws ClassCastException.
	 */
	public static boolean getPreference(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	public static int getPreference(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static long getPreference(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static String getPreference(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void setPreference(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).apply();
	}

	public static void setPreference(Context context, String key, int value) {
		get(context).edit().putInt(key, value).apply();
	}

	public static void setPreference(Context context, String key, long value) {
		get(context).edit().putLong(key, value).apply();
	}

	/**
	 * A null value removes the key, as SharedPreferences.Editor treats putString(key, null) like
	 * remove.
	 */
	public static void setPreference(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}

	/**
	 * Removing a key that is not stored changes nothing.
	 */
	public static void removePreference(Context context, String key) {
		get(context).edit().remove(key).apply();
	}
}
