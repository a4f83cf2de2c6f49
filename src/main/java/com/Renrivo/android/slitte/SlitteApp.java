package com.Renrivo.android.slitte;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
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

	private static GoogleApiClient ApiClient;
	private static String SetupKey;
	/** -2: no orientation waits to be applied. */
	private static int CurrentScreenOrientation = -2;
	private static boolean ActivityInForground = false;
	private static boolean AppFromBackground = false;
	private static boolean PlayStream = false;
	private static boolean ReloadOnForground = false;
	private static boolean SplashscreenGetSlitteData = false;
	/** The bottom bar's tapps as the main screen's start found them. */
	private static ArrayList<Tab> FirstStartBottomTapps;
	/** Each start of the process counts as a launch for the rate dialog. */
	private static boolean ShowRateDialog = true;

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

	/**
	 * The chayns flavour. The myChayns app is one of the chayns apps, so it answers true there as
	 * well: its bottom bar, more-tabs view and site overlay are the chayns ones.
	 */
	public static boolean isChaynsApp() {
		return getAppContext().getResources().getBoolean(R.bool.chayns_app) || isMyChaynsApp();
	}

	public static boolean isMyChaynsApp() {
		return getAppContext().getResources().getBoolean(R.bool.mychayns_app);
	}

	public static int getChaynsAppStatusbarColor() {
		return ContextCompat.getColor(getAppContext(), R.color.chayns_app_statusbar);
	}

	public static int getDefaultColorSchemeColor() {
		return ContextCompat.getColor(getAppContext(), R.color.default_color_scheme);
	}

	public static int getStatusBarHeight() {
		int id = getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getAppContext().getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isHighTextContrastEnabled() {
		return Settings.Secure.getInt(getAppContext().getContentResolver(), "high_text_contrast_enabled", 0) == 1;
	}

	/**
	 * The location client; a failed connect is posted as OnGoogleApiClientConnectionFailed.
	 */
	public static synchronized GoogleApiClient getGoogleApiClient() {
		if (ApiClient == null) {
			ApiClient = new GoogleApiClient(getAppContext(),
					errorCode -> EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(errorCode)));
		}
		return ApiClient;
	}

	public static boolean isGoogleApiClientConnected() {
		return getGoogleApiClient().isConnected();
	}

	public static String getHockeyAppID() {
		return getAppContext().getString(R.string.hockeyapp_id);
	}

	/** The location's site id, its two parts joined by "-" as the server requests carry it. */
	public static String getSiteID() {
		return getAppContext().getString(R.string.site_id1) + "-" + getAppContext().getString(R.string.site_id2);
	}

	public static boolean isBluetoothOn() {
		BluetoothManager manager = (BluetoothManager) getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		return adapter != null && adapter.isEnabled();
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.startsWith("sdk") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
	}

	/**
	 * A device of the app's product team, listed by its Android id; it takes the store screenshots.
	 */
	public static boolean isProductDevice() {
		String androidId = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId != null && Arrays.asList(getAppContext().getResources().getStringArray(R.array.product_device_ids)).contains(androidId);
	}

	private static String getInstallerPackageName() {
		return getAppContext().getPackageManager().getInstallerPackageName(getAppContext().getPackageName());
	}

	public static boolean isInstalledFromPlayStore() {
		return "com.android.vending".equals(getInstallerPackageName());
	}

	public static boolean isInstalledFromAmazonStore() {
		return "com.amazon.venezia".equals(getInstallerPackageName());
	}

	public static String getSetupKey() {
		return SetupKey;
	}

	public static void setSetupKey(String setupKey) {
		SetupKey = setupKey;
	}

	public static int getCurrentScreenOrientation() {
		return CurrentScreenOrientation;
	}

	public static void setCurrentScreenOrientation(int orientation) {
		CurrentScreenOrientation = orientation;
	}

	public static boolean isActivityInForground() {
		return ActivityInForground;
	}

	public static void setIsActivityInForground(boolean inForground) {
		ActivityInForground = inForground;
	}

	public static void setAppFromBackground(boolean fromBackground) {
		AppFromBackground = fromBackground;
	}

	public static boolean isPlayStream() {
		return PlayStream;
	}

	public static void setIsPlayStream(boolean playStream) {
		PlayStream = playStream;
	}

	public static boolean isReloadOnForground() {
		return ReloadOnForground;
	}

	public static void setReloadOnForground(boolean reload) {
		ReloadOnForground = reload;
	}

	public static boolean IsSplashscreenGetSlitteData() {
		return SplashscreenGetSlitteData;
	}

	public static void setIsSplashscreenGetSlitteData(boolean splashscreenGetSlitteData) {
		SplashscreenGetSlitteData = splashscreenGetSlitteData;
	}

	public static boolean showRateDialog() {
		return ShowRateDialog;
	}

	public static void setShowRateDialog(boolean showRateDialog) {
		ShowRateDialog = showRateDialog;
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

	/**
	 * The tapps of the myChayns bottom bar: the location's bottom tapps, or without any the tapps
	 * of this group. They stay as the main screen's start found them until clearFirstStartTapps.
	 */
	public static ArrayList<Tab> getMyChaynsBottomNavcgationTapps(int groupTappId) {
		if (FirstStartBottomTapps == null) {
			FirstStartBottomTapps = TabManager.getINSTANCE().getBottomNavigationTabs();
			for (TabGroup group : TabManager.getINSTANCE().getTabGroups()) {
				if (FirstStartBottomTapps.isEmpty() && group.getTappID() == groupTappId) {
					FirstStartBottomTapps.addAll(group.getChildren());
				}
			}
		}
		return FirstStartBottomTapps;
	}

	/**
	 * The bottom tapps past the four that the bar shows, for its more-tabs view.
	 */
	public static ArrayList<Tab> getMyChaynsMoreViewTapps() {
		ArrayList<Tab> tapps = getMyChaynsBottomNavcgationTapps(getAppContext().getResources().getInteger(R.integer.general_group_tappid));
		return new ArrayList<>(tapps.subList(Math.min(4, tapps.size()), tapps.size()));
	}

	public static void clearFirstStartTapps() {
		FirstStartBottomTapps = null;
	}
}
