/*
 * Base helper that writes the schema version as text into a file beside the database file each
 * time a readable database is obtained. Only getReadableDatabase is overridden, so opening through
 * getWritableDatabase records nothing.
 */
package app.storage;

import app.codec.FileUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class VersionTrackingDatabaseHelper extends SQLiteOpenHelper {
	public VersionTrackingDatabaseHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, name, factory, version);
	}

	// Writes the database version into a "-ver" file next to the database file.
	private void recordVersion(String dbPath, String dbVersion) {
		// Example: path "/d/ab#Error.db" at version 1 gives file "/d/ab#Error.db-ver" holding "1".
		File file = new File(dbPath + "-ver");
		try {
			// A failed write is only printed, so the caller still receives the open database.
			FileUtils.writeFile(dbVersion, file);
		} catch (Exception e) {
			// just print it
			e.printStackTrace();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase res = super.getReadableDatabase();
		this.recordVersion(res.getPath(), String.valueOf(res.getVersion()));
		return res;
	}
}
