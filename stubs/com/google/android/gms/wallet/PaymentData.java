/*
 * Stand-in for Google Pay (com.google.android.gms.wallet), a billing service that is not here: a
 * result never holds payment data, so nothing is paid.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {

	public static PaymentData getFromIntent(Intent data) {
		return null;
	}
}
