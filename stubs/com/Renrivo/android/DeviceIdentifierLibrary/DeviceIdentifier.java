/*
 * Stand-in for the maker's device identifier library (com.Renrivo.android.DeviceIdentifierLibrary),
 * which no registry serves: the device's Android ID. Not the real library.
 */
package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {

	public static String getDeviceIdentifier(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
