package com.Renrivo.android.slitte.service;

import android.content.Context;

import com.Renrivo.android.slitte.utils.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the device's push token from Firebase Cloud Messaging and keeps it for the app.
 */
public class ChaynsFirebaseMessagingService extends FirebaseMessagingService {

	private static final String PREF_PUSH_TOKEN = "PREF_PUSH_TOKEN";

	/** The push token, or null while Firebase has handed out none. */
	public static String getTokenString(Context context) {
		return Preferences.getPreference(context, PREF_PUSH_TOKEN, (String) null);
	}

	@Override
	public void onNewToken(String token) {
		Preferences.setPreference(this, PREF_PUSH_TOKEN, token);
	}
}
