package com.Renrivo.android.slitte.events;

/**
 * Posted on the notification bus with a message that the screen in front shows as a crouton.
 */
public class OnShowNotificationEvent {

	private final String m_message;

	public OnShowNotificationEvent(String message) {
		m_message = message;
	}

	public String getMessage() {
		return m_message;
	}
}
