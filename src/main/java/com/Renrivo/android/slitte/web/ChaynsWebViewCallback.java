package com.Renrivo.android.slitte.web;

/**
 * The callbacks a page's calls leave with its web view, one at a time per kind.
 */
public enum ChaynsWebViewCallback {
	QR_CODE,
	ON_TAPP_VISIBILITY_CHANGED,
	WATCHDOG,
	TAPP_ACTION,
	GEO_LOCATION,
	BLUETOOTH,
	SUMUP_PAYMENT,
	GOOGLEPAY_PAYMENT_REQUEST,
	NFC_RFID,
	NFC_PERSON_ID
}
