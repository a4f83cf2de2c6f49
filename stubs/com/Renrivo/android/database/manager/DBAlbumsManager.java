/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the location's photo
 * albums, in SQLDatabaseNew's "albums" table. Not the real library.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.Album;

public class DBAlbumsManager {

	private static DBAlbumsManager Instance;

	public static synchronized DBAlbumsManager getInstance() {
		if (Instance == null) {
			Instance = new DBAlbumsManager();
		}
		return Instance;
	}

	public synchronized void clearInstance() {
		Instance = null;
	}

	/** The stored album with this id, or null. */
	public Album getAlbum(long id) {
		return query("id = ?", String.valueOf(id));
	}

	/** The stored album with this name, or null. */
	public Album getAlbum(String name) {
		return query("name = ?", name);
	}

	private Album query(String where, String value) {
		try (Cursor cursor = SQLDatabaseNew.getInstance().getReadableDatabase()
				.query("albums", new String[] { "id", "name" }, where, new String[] { value }, null, null, null)) {
			return cursor.moveToFirst() ? new Album(cursor.getLong(0), cursor.getString(1)) : null;
		}
	}
}
