package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.File;

/**
 * Keeps the app's cache folder in step with the installed version: after an update the cached
 * files of the old version are deleted.
 */
public class AppCacheManager {

	private static final String PREF_APP_CACHE = "PREF_APP_CACHE";

	private static AppCacheManager INSTANCE;

	public static synchronized AppCacheManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new AppCacheManager();
		}
		return INSTANCE;
	}

	public synchronized void clearInstance() {
		INSTANCE = null;
	}

	/** Empties the cache folder when it was filled by another version than the installed one. */
	public void checkCache() {
		int versionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
		if (Preferences.getPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, versionCode) != versionCode) {
			deleteContents(SlitteApp.getAppContext().getCacheDir());
		}
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, versionCode);
	}

	private static void deleteContents(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				file.delete();
			}
		}
	}
}
