package com.Renrivo.android.slitte.events;

/**
 * Bus event: a web dialog was shown or hidden.
 */
public class OnShowWebDialogEvent {

	private final boolean m_showing;

	public OnShowWebDialogEvent(boolean showing) {
		m_showing = showing;
	}

	public boolean isShowing() {
		return m_showing;
	}
}
