/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the manager of the beacons seen so far.
 * The app only drops its instance on a reset, so it holds nothing more. Not the real library.
 */
package com.Renrivo.android.database.manager;

public class DBBeaconHistoryManager {

	private static DBBeaconHistoryManager Instance;

	public static synchronized DBBeaconHistoryManager getInstance() {
		if (Instance == null) {
			Instance = new DBBeaconHistoryManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}
}
