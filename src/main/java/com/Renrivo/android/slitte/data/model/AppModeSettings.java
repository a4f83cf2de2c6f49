package com.Renrivo.android.slitte.data.model;

/**
 * The location's app-mode (kiosk) settings: the tapp shown in kiosk mode, the taps and password
 * that open the app-mode screen and the seconds after which its password dialog closes.
 */
public class AppModeSettings {

	private boolean enabled;
	private int tappId;
	private String password;
	private int tapCount;
	private int automaticClose;
	private boolean deactivateLogin;
	private boolean nfcAlwaysEnabled;

	public boolean isEnabled() {
		return enabled;
	}

	public int getTappId() {
		return tappId;
	}

	public String getPassword() {
		return password;
	}

	public int getTapCount() {
		return tapCount;
	}

	public int getAutomaticClose() {
		return automaticClose;
	}

	public boolean isDeactivateLogin() {
		return deactivateLogin;
	}

	public boolean isNFCAlwaysEnabled() {
		return nfcAlwaysEnabled;
	}
}
