package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;

/**
 * Describes the device a request comes from, with its push token once it has one.
 */
public class DeviceData {

	private final String deviceId;
	private final String manufacturer;
	private final String model;
	private final String osVersion;
	private final String pushToken;

	public DeviceData(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		pushToken = ChaynsFirebaseMessagingService.getTokenString(context);
	}
}
