/*
 * Opens a per-user SQLite database at schema version 1 whose file name joins identifier, user and
 * "#BusinessObject.db", so identifier "a" and user "b" give "ab#BusinessObject.db"; creation makes
 * no tables, and any version change ends in that empty creation step.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BusinessObjectDatabase extends VersionTrackingDatabaseHelper {

	public BusinessObjectDatabase(Context context, String user,
			String identifier) {
		super(context, identifier + user + "#BusinessObject.db", null, 1);
		OpsLogger
				.debug(LogTags.of("Init", "BusinessObjectDB"), identifier + user + "#BusinessObject.db",
						LogTarget.CONSOLE_ONLY, getClass());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Replaces SQLiteOpenHelper's default downgrade, which throws, with the upgrade path.
		this.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onCreate(db);
	}

}
