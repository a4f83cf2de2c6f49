/*
 * Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin).
 * A sign-in service is not rebuilt: no Google account signs in here. Not the real library.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String m_idToken;

	public GoogleSignInAccount(String idToken) {
		m_idToken = idToken;
	}

	public String getIdToken() {
		return m_idToken;
	}
}
