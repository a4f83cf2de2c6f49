package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Keeps the user's login: the web token and person id of the account session and the Facebook
 * credentials, stored in the preferences so they outlive the process.
 */
public class LoginManager {

	static final String PREF_WEB_TOKEN = "PREF_LOGIN_WEB_TOKEN";
	static final String PREF_PERSON_ID = "PREF_LOGIN_PERSON_ID";
	static final String PREF_FB_ID = "PREF_LOGIN_FB_ID";
	static final String PREF_FB_ACCESS_TOKEN = "PREF_LOGIN_FB_ACCESS_TOKEN";

	private static LoginManager Instance;

	public static synchronized LoginManager getInstance() {
		if (Instance == null) {
			Instance = new LoginManager();
		}
		return Instance;
	}

	private String get(String key) {
		return Preferences.getPreference(SlitteApp.getAppContext(), key, (String) null);
	}

	public String getWebToken() {
		return get(PREF_WEB_TOKEN);
	}

	public String getPersonID() {
		return get(PREF_PERSON_ID);
	}

	public String getFBID() {
		return get(PREF_FB_ID);
	}

	public String getFBAccessToken() {
		return get(PREF_FB_ACCESS_TOKEN);
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getWebToken());
	}
}
