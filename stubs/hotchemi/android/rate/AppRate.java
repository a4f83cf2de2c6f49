/*
 * Stand-in for android-rate (hotchemi.android.rate). Maven Central serves version 1.0.1, which has
 * no setDialogStyle; this stand-in counts the app's launches and days since install and asks the
 * user to rate the app once both reach the set numbers.
 */
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ContextThemeWrapper;

public final class AppRate {

	static final String PREFS = "android_rate_pref_file";
	static final String KEY_INSTALL_DATE = "android_rate_install_date";
	static final String KEY_LAUNCH_TIMES = "android_rate_launch_times";
	static final String KEY_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";

	private static AppRate Instance;

	private final Context m_context;
	private int m_installDays = 10;
	private int m_launchTimes = 10;
	private String m_title;
	private int m_messageId;
	private int m_dialogStyle;

	private AppRate(Context context) {
		m_context = context.getApplicationContext();
	}

	public static synchronized AppRate with(Context context) {
		if (Instance == null) {
			Instance = new AppRate(context);
		}
		return Instance;
	}

	private SharedPreferences prefs() {
		return m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public AppRate setInstallDays(int installDays) {
		m_installDays = installDays;
		return this;
	}

	public AppRate setLaunchTimes(int launchTimes) {
		m_launchTimes = launchTimes;
		return this;
	}

	public AppRate setTitle(String title) {
		m_title = title;
		return this;
	}

	public AppRate setMessage(int messageId) {
		m_messageId = messageId;
		return this;
	}

	public AppRate setDialogStyle(int dialogStyle) {
		m_dialogStyle = dialogStyle;
		return this;
	}

	/** Counts this launch; the first one sets the install date. */
	public void monitor() {
		SharedPreferences prefs = prefs();
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(KEY_INSTALL_DATE)) {
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
	}

	/**
	 * Checks only the opt-out flag, the launch count and the days since install. android-rate also
	 * waits out a remind interval after "Remind me later". Here that button instead resets the
	 * install date and the launch count, so both thresholds must be reached again.
	 */
	private boolean shouldShowRateDialog() {
		SharedPreferences prefs = prefs();
		long days = (System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())) / (24L * 60 * 60 * 1000);
		return prefs.getBoolean(KEY_AGREE_SHOW_DIALOG, true)
				&& prefs.getInt(KEY_LAUNCH_TIMES, 0) >= m_launchTimes
				&& days >= m_installDays;
	}

	/** Shows the dialog when the conditions are met: rate opens the store, later counts anew. */
	public static boolean showRateDialogIfMeetsConditions(Activity activity) {
		AppRate appRate = with(activity);
		if (!appRate.shouldShowRateDialog()) {
			return false;
		}
		Context themed = appRate.m_dialogStyle != 0 ? new ContextThemeWrapper(activity, appRate.m_dialogStyle) : activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(themed).setTitle(appRate.m_title);
		if (appRate.m_messageId != 0) {
			builder.setMessage(appRate.m_messageId);
		}
		builder.setPositiveButton("Rate it now", (dialog, which) -> {
			appRate.prefs().edit().putBoolean(KEY_AGREE_SHOW_DIALOG, false).apply();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}).setNeutralButton("Remind me later", (dialog, which) ->
				appRate.prefs().edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply()
		).setNegativeButton("No, thanks", (dialog, which) ->
				appRate.prefs().edit().putBoolean(KEY_AGREE_SHOW_DIALOG, false).apply()
		).show();
		return true;
	}
}
