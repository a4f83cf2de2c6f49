/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls): the answer of a
 * sign-in provider (its id and token, or an authorization code to trade at the account service).
 */
package com.Renrivo.android.chayns.calls.data;

public class AuthLoginResponse {

	private final int m_provider;
	private final String m_token;
	private String m_authorizationCode;
	private String m_redirectURI;

	public AuthLoginResponse(int provider, String token) {
		m_provider = provider;
		m_token = token;
	}

	public String getToken() {
		return m_token;
	}

	public String getAuthorizationCode() {
		return m_authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		m_authorizationCode = authorizationCode;
	}

	public String getRedirectURI() {
		return m_redirectURI;
	}

	public void setRedirectURI(String redirectURI) {
		m_redirectURI = redirectURI;
	}
}
