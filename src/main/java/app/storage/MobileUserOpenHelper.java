/*
 * Opens the fixed MobileUser.db file at schema version 1 and logs its name on construction; the
 * callbacks create or migrate nothing, and a downgrade is handled the same as an upgrade.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MobileUserOpenHelper extends VersionTrackingDatabaseHelper {
    public MobileUserOpenHelper(Context context) {
        super(context, "MobileUser.db", null, 1);

        OpsLogger.debug(LogTags.of("Init", "MobileUserDB"), "MobileUser.db", LogTarget.CONSOLE_ONLY, getClass());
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
