/*
 * Opens version 1 of a per-user database file named identifier + user + "#Error.db" (identifier
 * "a" and user "b" give "ab#Error.db"); creation makes no tables, and downgrades pass through
 * onUpgrade to that empty onCreate.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ErrorDatabase extends VersionTrackingDatabaseHelper {
	public ErrorDatabase(Context context, String user, String identifier) {
		super(context, identifier + user + "#Error.db", null, 1);
		OpsLogger.debug(LogTags.of("Init", "ErrorDB"), identifier + user + "#Error.db",
				LogTarget.CONSOLE_ONLY,
				getClass()
		);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onCreate(db);
	}
}
