/*
 * Stand-in for the maker's database library (com.Renrivo.android.database): the location's photo
 * albums, in SQLDatabaseNew's "albums" table. Not the real library.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.data.model.Album;

import org.json.JSONArray;
import org.json.JSONObject;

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

	/** Replaces the stored albums with the ones the server sent. */
	public void saveAlbums(JSONArray albums) {
		SQLiteDatabase db = SQLDatabaseNew.getInstance().getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("albums", null, null);
			for (int i = 0; albums != null && i < albums.length(); i++) {
				JSONObject album = albums.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", album.optLong("id"));
				values.put("name", album.optString("name"));
				values.put("json", album.toString());
				db.insert("albums", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private Album query(String where, String value) {
		try (Cursor cursor = SQLDatabaseNew.getInstance().getReadableDatabase()
				.query("albums", new String[] { "id", "name" }, where, new String[] { value }, null, null, null)) {
			return cursor.moveToFirst() ? new Album(cursor.getLong(0), cursor.getString(1)) : null;
		}
	}
}
