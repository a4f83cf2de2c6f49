/*
 * Stand-in for the maker's database library (com.Renrivo.android.database), which no registry
 * serves: the app's SQLite store with the tables its managers read. Not the real library.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.slitte.SlitteApp;

public class SQLDatabaseNew extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "slitte.db";
	/** Shown as "DB Version" in the settings' diagnostics. */
	public static final int DATABASE_VERSION = 52;

	private static SQLDatabaseNew Instance;

	private SQLDatabaseNew(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized SQLDatabaseNew getInstance() {
		if (Instance == null) {
			Instance = new SQLDatabaseNew(SlitteApp.getAppContext());
		}
		return Instance;
	}

	/** Closes the store; the next getInstance() opens it again. */
	public synchronized void clearInstance() {
		close();
		Instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE albums (id INTEGER PRIMARY KEY, name TEXT, json TEXT)");
		db.execSQL("CREATE TABLE beacons (uuid TEXT, major INTEGER, minor INTEGER, PRIMARY KEY (uuid, major, minor))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS albums");
		db.execSQL("DROP TABLE IF EXISTS beacons");
		onCreate(db);
	}
}
