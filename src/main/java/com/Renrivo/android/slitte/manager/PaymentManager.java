package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * Card payments through the SumUp merchant app: they are available when that app is installed
 * to take the payment request.
 */
public class PaymentManager {

	static final String SUMUP_PAYMENT_URI = "sumupmerchant://pay/1.0";

	private static PaymentManager Instance;

	public static synchronized PaymentManager getINSTANCE() {
		if (Instance == null) {
			Instance = new PaymentManager();
		}
		return Instance;
	}

	public boolean isAvailable() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SUMUP_PAYMENT_URI));
		return !SlitteApp.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
