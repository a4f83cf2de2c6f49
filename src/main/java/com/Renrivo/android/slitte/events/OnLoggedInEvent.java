package com.Renrivo.android.slitte.events;

/**
 * Posted on the main bus when a login has finished, successfully or not.
 */
public class OnLoggedInEvent {

	private final boolean m_success;

	public OnLoggedInEvent(boolean success) {
		m_success = success;
	}

	public boolean isSuccess() {
		return m_success;
	}
}
