package com.Renrivo.android.slitte.events;

/**
 * Bus event: a card was read; it carries the card's RFID.
 */
public class OnProCardEvent {

	private final String m_rfid;

	public OnProCardEvent(String rfid) {
		m_rfid = rfid;
	}
}
