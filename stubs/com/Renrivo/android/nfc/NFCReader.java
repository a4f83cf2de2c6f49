/*
 * Stand-in for the maker's NFC library (com.Renrivo.android.nfc). The library read a card's data
 * through the NFC hardware, a device that is not here; this stand-in reads the card id that the
 * NFC intent carries, as hex.
 */
package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public class NFCReader {

	/** The card's id as upper-case hex, or null when the intent carries no card. */
	public String getDataFromIntent(Intent intent) {
		byte[] id = intent != null ? intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) : null;
		if (id == null && intent != null) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			id = tag != null ? tag.getId() : null;
		}
		if (id == null) {
			return null;
		}
		StringBuilder data = new StringBuilder();
		for (byte b : id) {
			data.append(String.format("%02X", b));
		}
		return data.toString();
	}
}
