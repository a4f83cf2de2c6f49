package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

/**
 * The location's settings as the data service stored them (PREF_SETTINGS). The instance follows
 * the stored settings: after a new download it answers from the new ones, and hands their colour
 * and theme mode on to the shared palette (ColorManager).
 */
public class SettingsManager {

	private static SettingsManager INSTANCE;
	private static String StoredSettings;

	private String locationName;
	private String actionBarColor;
	private String headerBarFrontColor;
	private ColorManager.MODE themeMode = ColorManager.MODE.LIGHT;
	private int layoutMode;
	private int facebookConnect;
	private boolean forceLogin;
	private String checkInNotice;
	private double latitude;
	private double longitude;
	private int maxCheckInDistance;
	private String streamURL;
	private Imprint imprint;
	private VersionInfo versionInfo;
	private LocationSettings locationSettings;
	private Logging logging;

	public static synchronized SettingsManager getINSTANCE() {
		String settings = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS", (String) null);
		if (INSTANCE == null || !TextUtils.equals(settings, StoredSettings)) {
			StoredSettings = settings;
			INSTANCE = settings != null ? new Gson().fromJson(settings, SettingsManager.class) : new SettingsManager();
			ColorManager.init(INSTANCE.actionBarColor, INSTANCE.themeMode);
		}
		return INSTANCE;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getActionBarColor() {
		return actionBarColor;
	}

	public String getHeaderBarFrontColor() {
		return headerBarFrontColor;
	}

	public ColorManager.MODE getThemeMode() {
		return themeMode;
	}

	/** 0 shows the title image. */
	public int getLayoutMode() {
		return layoutMode;
	}

	/** 0 offers no login; otherwise the login entries are shown (2: Facebook). */
	public int getFacebookConnect() {
		return facebookConnect;
	}

	public boolean isForceLogin() {
		return forceLogin;
	}

	public String getCheckInNotice() {
		return checkInNotice;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Metres from the location within which a check-in is offered. */
	public int getMaxCheckInDistance() {
		return maxCheckInDistance;
	}

	public String getStreamURL() {
		return streamURL;
	}

	public Imprint getImprint() {
		return imprint;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public LocationSettings getLocationSettings() {
		return locationSettings;
	}

	public Logging getLogging() {
		return logging;
	}

	/** Whether the app logs the user in automatically. */
	public static class Logging {
		private boolean enabled;

		public boolean isEnabled() {
			return enabled;
		}
	}
}
