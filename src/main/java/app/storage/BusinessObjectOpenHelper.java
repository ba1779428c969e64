/*
 * Opens a per-guid SQLite database at schema version 1 and logs its file name on construction; the
 * create, upgrade and downgrade callbacks change no schema.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BusinessObjectOpenHelper extends VersionTrackingDatabaseHelper {

    public BusinessObjectOpenHelper(Context context, String guid, String mode) {
        // For mode "test" and guid "42" the file name is "test42#Masterdata.db"; a null mode or
        // guid is joined as the text "null".
        super(context, mode + guid + "#Masterdata.db", null, 1);

        OpsLogger.debug(LogTags.of("Init", "BusinessObjectDB"), mode + guid + "#Masterdata.db", LogTarget.CONSOLE_ONLY, getClass());
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only runs the empty onCreate, so no migration step runs here.
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
