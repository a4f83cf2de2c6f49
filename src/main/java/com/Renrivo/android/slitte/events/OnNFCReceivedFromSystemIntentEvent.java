package com.Renrivo.android.slitte.events;

import android.content.Intent;

/**
 * Bus event carrying an NFC intent that the system delivered to the app.
 */
public class OnNFCReceivedFromSystemIntentEvent {

	private final Intent m_intent;

	public OnNFCReceivedFromSystemIntentEvent(Intent intent) {
		m_intent = intent;
	}

	public Intent getIntent() {
		return m_intent;
	}
}
