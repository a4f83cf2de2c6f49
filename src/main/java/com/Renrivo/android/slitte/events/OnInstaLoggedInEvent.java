package com.Renrivo.android.slitte.events;

/**
 * Posted on the main bus when Instagram has handed back an access code to log in with.
 */
public class OnInstaLoggedInEvent {

	private final String m_accessCode;

	public OnInstaLoggedInEvent(String accessCode) {
		m_accessCode = accessCode;
	}

	public String getAccessCode() {
		return m_accessCode;
	}
}
