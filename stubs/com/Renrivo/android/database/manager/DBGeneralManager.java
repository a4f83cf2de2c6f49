/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the manager of the
 * store as a whole. Not the real library.
 */
package com.Renrivo.android.database.manager;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.SlitteApp;

public class DBGeneralManager {

	private static DBGeneralManager Instance;

	public static synchronized DBGeneralManager getInstance() {
		if (Instance == null) {
			Instance = new DBGeneralManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}

	/** Closes the store and deletes its file with all tables. */
	public boolean deleteDatabase() {
		SQLDatabaseNew.getInstance().clearInstance();
		return SlitteApp.getAppContext().deleteDatabase(SQLDatabaseNew.DATABASE_NAME);
	}
}
