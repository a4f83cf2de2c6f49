package com.Renrivo.android.slitte.events;

/**
 * Bus event: NFC reading is to be switched on or off.
 */
public class OnNFCEvent {

	private final boolean m_activate;

	public OnNFCEvent(boolean activate) {
		m_activate = activate;
	}

	public boolean isActivate() {
		return m_activate;
	}
}
