package com.Renrivo.android.slitte.manager;

/**
 * Holds the web view resources the app keeps ready; a reset of the app's data drops the instance.
 */
public class ResourceManager {

	private static ResourceManager INSTANCE;

	public static synchronized ResourceManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new ResourceManager();
		}
		return INSTANCE;
	}

	public synchronized void clearINSTANCE() {
		INSTANCE = null;
	}
}
