/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the beacons the
 * location registered, in SQLDatabaseNew's "beacons" table. Not the real library.
 */
package com.Renrivo.android.database.manager;

import android.database.DatabaseUtils;

import com.Renrivo.android.database.SQLDatabaseNew;

public class DBBeaconManager {

	private static DBBeaconManager Instance;

	public static synchronized DBBeaconManager getInstance() {
		if (Instance == null) {
			Instance = new DBBeaconManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}

	public boolean hasBeacons() {
		return DatabaseUtils.queryNumEntries(SQLDatabaseNew.getInstance().getReadableDatabase(), "beacons") > 0;
	}
}
