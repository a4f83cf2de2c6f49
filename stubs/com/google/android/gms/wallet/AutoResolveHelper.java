/*
 * Stand-in for Google Pay (com.google.android.gms.wallet), a billing service that is not here: its
 * error result code, and no payment status to read from a result.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public class AutoResolveHelper {

	public static final int RESULT_ERROR = 1;

	public static Object getStatusFromIntent(Intent data) {
		return null;
	}
}
