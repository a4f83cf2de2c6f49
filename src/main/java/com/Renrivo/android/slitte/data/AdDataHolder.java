package com.Renrivo.android.slitte.data;

/**
 * Holds the ads the app shows; a reset of the app's data drops the instance.
 */
public class AdDataHolder {

	private static AdDataHolder INSTANCE;

	public static synchronized AdDataHolder getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new AdDataHolder();
		}
		return INSTANCE;
	}

	public synchronized void clearINSTANCE() {
		INSTANCE = null;
	}
}
