/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: a sign-in provider's answer, handed to the app's login.
 */
package com.Renrivo.android.chayns.calls.data;

public class AuthLoginResponse {
	private final int authProvider;
	private String accessToken;
	private String authorizationCode;
	private String redirectURI;

	public AuthLoginResponse(int authProvider, String accessToken) {
		this.authProvider = authProvider;
		this.accessToken = accessToken;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setRedirectURI(String redirectURI) {
		this.redirectURI = redirectURI;
	}
}
