package com.Renrivo.android.slitte.events;

/**
 * Bus event: the Google API client could not connect; the error code is a ConnectionResult code.
 */
public class OnGoogleApiClientConnectionFailed {

	private final int m_errorCode;

	public OnGoogleApiClientConnectionFailed(int errorCode) {
		m_errorCode = errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}
