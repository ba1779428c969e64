/*
 * Opens the fixed GlobalProperties.db file at schema version 1 and logs its name on construction;
 * its create, upgrade and downgrade callbacks make no schema changes, and a downgrade is routed
 * through the upgrade path.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GlobalPropertyOpenHelper extends VersionTrackingDatabaseHelper {
    public GlobalPropertyOpenHelper(Context context) {
        super(context, "GlobalProperties.db", null, 1);

        OpsLogger.debug(LogTags.of("Init", "GlobalPropertiesDB"), "GlobalProperties.db", LogTarget.CONSOLE_ONLY, getClass());
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
