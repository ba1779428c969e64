/*
 * Stores Long and Boolean values per application id and key in one table whose name, columns and
 * SQL come from AppPropertySchema. Writes go through insertProperty, which serializes the value
 * with ValueCodec into a blob and replaces the row. Reads go through queryProperty, which
 * deserializes the blob and leaves the caller to cast it and combine it with a default through
 * ObjectUtils. Failures inside those two helpers and in clear are wrapped in ClientException with
 * code PersistenceSqliteError.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.codec.LogTags;
import app.codec.ObjectUtils;
import app.codec.OpsLogger;
import app.codec.ValueCodec;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import dataaccess.ProjectWriter;
import db.schema.AppPropertySchema;

/**
 * Stores serialized application properties per application id and key.
 */
public class ApplicationPropertyStore implements ProjectWriter {
  private SQLiteDatabase database;

  public ApplicationPropertyStore(SQLiteDatabase database) {
    this.database = database;
    this.createTable();
  }

  private void createTable() {
    database.execSQL(AppPropertySchema.createTableSql);
  }

  @Override
  public void setVersion(final Integer applicationId, final String key, final Long value) throws ClientException {
    insertProperty(applicationId, key, value);
  }

  @Override
  public Long getVersion(Integer applicationId, String key, Long defaultVal) throws ClientException {
    // The cast sits outside queryProperty's try block, so a key written by setFlag and read here
    // throws ClassCastException, not ClientException. A missing row or a null blob gives null,
    // which is passed on together with defaultVal.
    final Long storedValue = (Long) queryProperty(applicationId, key);
    return ObjectUtils.coalesceLong(storedValue, defaultVal);
  }

  @Override
  public void setFlag(Integer applicationId, String key, Boolean value) throws ClientException {
    insertProperty(applicationId, key, value);

  }

  @Override
  public Boolean updateFlag(final Integer applicationId, final String key, final Boolean defaultVal) throws ClientException {
    // This has the same shape as getVersion: a Long stored under this key makes the Boolean cast
    // throw ClassCastException.
    final Boolean storedValue = (Boolean) queryProperty(applicationId, key);
    return ObjectUtils.coalesceBoolean(storedValue, defaultVal);

  }

  private Object queryProperty(Integer applicationId, String key) throws ClientException {
    Cursor cursor = null;
    try {
      cursor = database.query(
              AppPropertySchema.tableName,
              new String[]{AppPropertySchema.valueColumn},
              AppPropertySchema.applicationIdColumn + " = ? AND " + AppPropertySchema.keyColumn + " = ?",
              new String[]{String.valueOf(applicationId), key},
              null, null, null
      );

      // Only the first matching row is read, and a row whose value blob is SQL NULL reads as null,
      // like a missing row.
      if (cursor.moveToFirst()) {
        byte[] blob = cursor.getBlob(0);
        // Deserialization runs inside the try, so a corrupt blob surfaces as ClientException.
        return blob != null ? ValueCodec.deserialize(blob) : null;
      } else {
        return null;
      }
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationProperty(applicationId=" + applicationId + ", key=" + key + ") failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  private void insertProperty(Integer applicationId, String key, Object value) throws ClientException {
    ContentValues values = new ContentValues();
    try {
      values.put(AppPropertySchema.applicationIdColumn, applicationId);
      values.put(AppPropertySchema.keyColumn, key);
      // Serialization happens inside the try, so its failures are wrapped too; this blob is what
      // queryProperty later hands back to ValueCodec.deserialize.
      values.put(AppPropertySchema.valueColumn, ValueCodec.serialize(value));
      database.replace(AppPropertySchema.tableName, null, values);
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertApplicationProperty(applicationId=" + applicationId + ", key=" + key + ", value=...) failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    } finally {
      values.clear();
    }
  }

  @Override
  public void clear() throws ClientException {
    try {
      database.execSQL(AppPropertySchema.deleteAllSql);
    } catch (final Exception exc) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(exc), LogTags.of("Dataaccess", "ApplicationDataDB"), exc);
    }
  }

}
