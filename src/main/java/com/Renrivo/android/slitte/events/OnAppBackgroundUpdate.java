package com.Renrivo.android.slitte.events;

/**
 * Bus event: the app's background settings were updated; bgChange tells whether the background
 * itself changed and has to be drawn again.
 */
public class OnAppBackgroundUpdate {

	private final boolean m_bgChange;

	public OnAppBackgroundUpdate(boolean bgChange) {
		m_bgChange = bgChange;
	}

	public boolean isBgChange() {
		return m_bgChange;
	}
}
