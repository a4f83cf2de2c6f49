package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;

import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.UACGroup;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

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

	/** The app-mode settings the data service stored; empty ones when there are none. */
	public static AppModeSettings getAppModeSettings() {
		String settings = Preferences.getPreference(getAppContext(), "PREF_SETTINGS_APP_MODE", (String) null);
		return settings != null ? new Gson().fromJson(settings, AppModeSettings.class) : new AppModeSettings();
	}

	/** The user's UAC groups, as the stored tabs name them. */
	public static ArrayList<UACGroup> getUACGroups() {
		return TabManager.getINSTANCE().getUACGroups();
	}

	public static boolean isInUACGroup(int groupId) {
		return isInUACGroup(groupId, false);
	}

	/** Whether the user is in the group; with bActive the group must also be switched on (admin mode). */
	public static boolean isInUACGroup(int groupId, boolean bActive) {
		for (UACGroup group : getUACGroups()) {
			if (group.getGroupID() == groupId && (!bActive || group.isActive())) {
				return true;
			}
		}
		return false;
	}

	public static void setCurrentTappId(int tappId) {
		TabManager.getINSTANCE().setCurrentTappId(tappId);
	}
}
