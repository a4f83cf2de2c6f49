/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the manager of which user groups may see which tapp.
 * The app only drops its instance on a reset, so it holds nothing more. Not the real library.
 */
package com.Renrivo.android.database.manager;

public class DBTapp2UacGroupsManager {

	private static DBTapp2UacGroupsManager Instance;

	public static synchronized DBTapp2UacGroupsManager getInstance() {
		if (Instance == null) {
			Instance = new DBTapp2UacGroupsManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}
}
