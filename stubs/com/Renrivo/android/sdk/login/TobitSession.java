/*
 * Stand-in for the session of the maker's login SDK (com.Renrivo.android.sdk.login), which no
 * registry serves. A sign-in service is not rebuilt: the account service it signs in at cannot be
 * had here, so every sign-in answers no session (no account signed in). Not the real SDK.
 */
package com.Renrivo.android.sdk.login;

import com.Renrivo.android.chayns.calls.data.Callback;

public class TobitSession {

	private String m_webToken;
	private int m_userId;

	/** A session that holds a web token the app already has. */
	public TobitSession(String webToken) {
		m_webToken = webToken;
	}

	/**
	 * Signs in at the account service with a user name and password, or with a sign-in provider's
	 * token and its secret. No service here: the callback gets null.
	 */
	public static void signIn(String credential, String secret, Callback<TobitSession> callback) {
		callback.callback(null);
	}

	/** Asks the account service for a fresh web token. No service here: the callback gets null. */
	public void renew(Callback<String> callback) {
		callback.callback(null);
	}

	public String getWebToken() {
		return m_webToken;
	}

	public int getUserId() {
		return m_userId;
	}

	public void logout() {
		m_webToken = null;
		m_userId = 0;
	}
}
