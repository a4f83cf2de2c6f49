package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Shows the app's messages as croutons at the top of a screen and names the app's notifications.
 */
public class NotificationManager {

	/** Id of the welcome notification in the system's notification list. */
	public static final int NOTI_WELCOME = 1;

	private static NotificationManager Instance;

	public static synchronized NotificationManager getInstace() {
		if (Instance == null) {
			Instance = new NotificationManager();
		}
		return Instance;
	}

	public void showCrouton(Activity activity, String message) {
		showCrouton(activity, message, Style.INFO);
	}

	public void showCrouton(Activity activity, String message, Style style) {
		Crouton.makeText(activity, message, style).show();
	}
}
