/*
 * Opens the application data database under a per-project file name; its create and upgrade hooks
 * define no tables, because the stores in this package create their own tables when they are
 * constructed.
 */
package app.storage;

import app.config.LogTarget;
import app.codec.LogTags;
import app.codec.OpsLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for opening the application data database.
 *
 */
public class ApplicationDataDbHelper extends VersionTrackingDatabaseHelper {

  public ApplicationDataDbHelper(Context context, final String projectName, final String version) {
    // The name is the version followed by the project name with no separator, so version "3" and
    // project "demo" give "3demo#ApplicationData.db".
    super(context, version + projectName + "#ApplicationData.db", null, 1);
    OpsLogger.debug( LogTags.of("Init", "ApplicationDataDB"), version + projectName + "#ApplicationData.db", LogTarget.CONSOLE_ONLY, getClass());
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onCreate(db);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }
}
