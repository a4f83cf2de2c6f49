/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the manager of the stored ticker news.
 * The app only drops its instance on a reset, so it holds nothing more. Not the real library.
 */
package com.Renrivo.android.database.manager;

public class DBNewsManager {

	private static DBNewsManager Instance;

	public static synchronized DBNewsManager getInstance() {
		if (Instance == null) {
			Instance = new DBNewsManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}
}
