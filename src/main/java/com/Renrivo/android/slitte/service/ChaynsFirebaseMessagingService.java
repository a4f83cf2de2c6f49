package com.Renrivo.android.slitte.service;

import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the device's push token and push messages from Firebase Cloud Messaging: it keeps the
 * token, and hands each message, and each new token to register, on to the main screen as the
 * broadcast input intent.
 */
public class ChaynsFirebaseMessagingService extends FirebaseMessagingService {

	private static final String PREF_PUSH_TOKEN = "PREF_PUSH_TOKEN";
	private static final String BROADCAST_INPUT_INTENT = "com.Renrivo.android.slitte.broadcast_input_intent";

	/** The push token, or null while Firebase has handed out none. */
	public static String getTokenString(Context context) {
		return Preferences.getPreference(context, PREF_PUSH_TOKEN, (String) null);
	}

	@Override
	public void onNewToken(String token) {
		Preferences.setPreference(this, PREF_PUSH_TOKEN, token);
		sendBroadcast(new Intent(BROADCAST_INPUT_INTENT).putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal()));
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		sendBroadcast(new Intent(BROADCAST_INPUT_INTENT).putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal())
				.putExtra("message", data.get("message")).putExtra("type", data.get("type")).putExtra("ignoretapps", data.get("ignoretapps")));
	}
}
