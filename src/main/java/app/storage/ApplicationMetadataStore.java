/*
 * Keeps a table that maps integer application ids to names in the SQLite database given to the
 * constructor, which creates the table if it is absent. Lookups run both ways, by id and by name,
 * and there is also a full id-to-name map. Writes replace by id, and clear empties the table.
 * Every method wraps any failure in a ClientException with code PersistenceSqliteError, and any
 * method that opens a cursor closes it in a finally block.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.codec.LogTags;
import app.codec.OpsLogger;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import dataaccess.ProjectReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores application metadata (id, name).
 */
public class ApplicationMetadataStore implements ProjectReader {
  private SQLiteDatabase database;
  private final String logTag = ApplicationMetadataStore.class.getSimpleName();

  public ApplicationMetadataStore(SQLiteDatabase database) {
    this.database = database;
    // IF NOT EXISTS lets a store be built on an existing database without losing its rows.
    this.createTable();
  }

  private void createTable() {
    String query = "CREATE TABLE IF NOT EXISTS ApplicationMetadata (applicationId INTEGER NOT NULL, applicationName TEXT NOT NULL, PRIMARY KEY (applicationId));";
    database.execSQL(query);
  }

  @Override
  public String getName(final Integer applicationId) throws ClientException {
    Cursor cursor = null;
    try {
      cursor = database.query(
              "ApplicationMetadata",
              new String[]{"applicationName"},
              "applicationId = ?",
              new String[]{String.valueOf(applicationId)},
              null, null, null
      );

      // applicationId is the primary key, so at most one row matches; no row gives null rather
      // than an exception.
      if (cursor.moveToFirst()) {
        return cursor.getString(0);
      } else {
        return null; // not found
      }
    } catch (Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationName(applicationId=" + applicationId + ") failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public Map<Integer, String> listNames() throws ClientException {
    Cursor cursor = null;
    try {
      // A null column list selects every column in table order, so index 0 is applicationId and
      // index 1 is applicationName, as declared in createTable; reordering that DDL would swap
      // them.
      cursor = database.query("ApplicationMetadata", null, null, null, null, null, null);

      // An empty table gives an empty map, never null.
      final Map<Integer, String> result = new HashMap<>();

      while (cursor.moveToNext()) {
        result.put(cursor.getInt(0), cursor.getString(1));
      }

      return result;
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationsMap() failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }


  @Override
  public void clear() throws ClientException {
    try {
      // Removes the rows but keeps the table, so later calls need no re-creation.
      database.execSQL("DELETE FROM ApplicationMetadata;");
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    }
  }

  @Override
  public void setName(final Integer applicationId, final String applicationname) throws ClientException {
    ContentValues values = new ContentValues();
    try {
      // The id is put in as text; the column's INTEGER affinity stores numeric text such as "7" as
      // the integer 7, so lookups by id still match.
      values.put("applicationId", String.valueOf(applicationId));
      values.put("applicationName", applicationname);
      // replace drops any row with the same applicationId before inserting, so two calls for id 7
      // leave only the newer name.
      database.replace("ApplicationMetadata", null, values);
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertApplicationMetadata(applicationId=" + applicationId + ", applicationname=" + applicationname + ") failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      values.clear();
    }
  }

  @Override
  public Integer findId(final String applicationname) throws ClientException {
    Cursor cursor = null;
    try {
      cursor = database.query("ApplicationMetadata",
              new String[]{"applicationId"},
              "applicationName = ?"
              ,
              new String[]{applicationname},
              null, null, null
      );

      // Names carry no unique constraint, so several ids can share one; with no ORDER BY, SQLite
      // decides which id comes first.
      if (cursor.moveToFirst()) {
        return cursor.getInt(0);
      } else {
        return null; // not found
      }
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationId(applicationname=" + applicationname + ") failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }
}
