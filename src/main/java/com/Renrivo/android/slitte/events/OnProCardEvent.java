package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/**
 * Bus event: a card was read; it carries the card's RFID, or the account found for it.
 */
public class OnProCardEvent {

	private final String m_rfid;
	private final Account m_account;

	public OnProCardEvent(String rfid) {
		m_rfid = rfid;
		m_account = null;
	}

	public OnProCardEvent(Account account) {
		m_rfid = null;
		m_account = account;
	}

	public String getRfid() {
		return m_rfid;
	}

	public Account getAccount() {
		return m_account;
	}
}
