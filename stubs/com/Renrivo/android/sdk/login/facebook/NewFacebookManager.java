/*
 * Stand-in for the Facebook login of the maker's login SDK (com.Renrivo.android.sdk.login), which
 * no registry serves. A sign-in service is not rebuilt: no Facebook account can sign in here, so a
 * login answers no access token and the token tracker never reports one. Not the real SDK.
 */
package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.data.Callback;

public class NewFacebookManager {

	private static NewFacebookManager Instance;

	private Callback<String> m_tokenTracker;

	public static synchronized NewFacebookManager getINSTANCE() {
		if (Instance == null) {
			Instance = new NewFacebookManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}

	/** Starts the Facebook login; the callback gets the access token, here always null. */
	public void login(Activity activity, Callback<String> callback) {
		callback.callback(null);
	}

	public void logout() {
	}

	/** The tracker gets each new access token (null once it is gone); none comes here. */
	public void startTracking(Callback<String> tracker) {
		m_tokenTracker = tracker;
	}

	public void stopTracking() {
		m_tokenTracker = null;
	}
}
