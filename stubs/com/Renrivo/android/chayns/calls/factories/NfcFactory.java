/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: what a page's NFC calls ask of the app. A page is told the RFID of each card read, or,
 * with recognition, of each card not seen within the interval before; or the person id of the
 * account a card belongs to (null for none).
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

public interface NfcFactory {
	void setNFCRfidCallback(boolean enabled, boolean recognition, int interval, boolean vibrate, Callback<String> callback);

	void setNFCPersonIdCallback(boolean enabled, Callback<String> callback);
}
