/*
 * Opens the SQLite file whose name joins pathname, databaseid and "#BlobStorage.db", at schema
 * version 1, and logs that name to the console. onCreate creates nothing. Upgrades and downgrades
 * both end in onCreate, so a version change leaves the existing tables unchanged.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BlobStorageOpenHelper extends VersionTrackingDatabaseHelper {
    public BlobStorageOpenHelper(Context context, String databaseid, String pathname) {
        super(context, pathname + databaseid + "#BlobStorage.db", null, 1);
        OpsLogger.debug(LogTags.of("Init", "BlobStorageDB"), pathname + databaseid + "#BlobStorage.db", LogTarget.CONSOLE_ONLY, this.getClass());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
