/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): Play
 * services are available when their app is installed on the device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

	static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private static final GoogleApiAvailability Instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return Instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
