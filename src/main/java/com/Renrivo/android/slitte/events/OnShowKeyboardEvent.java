package com.Renrivo.android.slitte.events;

/**
 * Bus event: the soft keyboard was shown or hidden; value is the bottom margin the content keeps
 * while it is shown.
 */
public class OnShowKeyboardEvent {

	private final boolean m_showing;
	private final int m_value;

	public OnShowKeyboardEvent(boolean showing, int value) {
		m_showing = showing;
		m_value = value;
	}

	public boolean isShowing() {
		return m_showing;
	}

	public int getValue() {
		return m_value;
	}
}
