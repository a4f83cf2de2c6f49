package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * Reads the RFID of a card from the intent the system hands over when a card is tapped.
 */
public class NFCManager {

	private static NFCManager Instance;

	public static synchronized NFCManager getInstance() {
		if (Instance == null) {
			Instance = new NFCManager();
		}
		return Instance;
	}

	/**
	 * The card id as upper-case hex, or null when the intent holds none; reversed reads the id's
	 * bytes from the last to the first, as card printers number them.
	 */
	public String getRFID(Intent intent, boolean reversed) {
		if (intent == null) {
			return null;
		}
		byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (id == null) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			id = tag != null ? tag.getId() : null;
		}
		if (id == null || id.length == 0) {
			return null;
		}
		StringBuilder rfid = new StringBuilder();
		for (int i = 0; i < id.length; i++) {
			rfid.append(String.format("%02X", id[reversed ? id.length - 1 - i : i]));
		}
		return rfid.toString();
	}
}
