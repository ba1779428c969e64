/*
 * Stores named settings as serialized blobs in one SQLite table and exposes typed getters and
 * setters over it. Each put serializes the value with ValueCodec and writes it with replace. Each
 * get reads the first row for the key, deserializes it, casts it to the requested type and passes
 * it with the caller's default to an ObjectUtils helper. The type read must match the type
 * written, because a mismatched cast throws outside the wrapped section. The constructor runs the
 * schema's create statement.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.ObjectUtils;
import app.codec.OpsLogger;
import app.codec.ValueCodec;
import db.schema.GlobalPropertySchema;
import dataaccess.SettingsAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

public class GlobalPropertyStore implements SettingsAccess {
    private SQLiteDatabase database;

    public GlobalPropertyStore(SQLiteDatabase db) {
        this.database = db;
        createTable();
    }

    private void createTable() {
        database.execSQL(GlobalPropertySchema.createTableSql);
    }

    /**
     * Returns null both when no row has the key and when its value column is NULL, so callers
     * cannot tell these cases apart; only the first matching row is read.
     */
    private Object getGlobalProperty(String key) throws ClientException {
        Cursor cursor = null;
        try {
            cursor = database.query(GlobalPropertySchema.tableName, new String[]{GlobalPropertySchema.valueColumn}, GlobalPropertySchema.keyColumn + " = ?", new String[]{key}, null, null, null);
            if (cursor.moveToFirst()) {
                byte[] result = cursor.getBlob(0);
                return (null == result) ? null : ValueCodec.deserialize(result);
            } else
                return null;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getGlobalProperty(key=" + key + ") failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "GlobalPropertiesDB"), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void putGlobalProperty(String key, Object value) throws ClientException {
        ContentValues values = new ContentValues();
        try {
            values.put(GlobalPropertySchema.keyColumn, key);
            values.put(GlobalPropertySchema.valueColumn, ValueCodec.serialize(value));
            // replace inserts the row, or overwrites the earlier entry for that key where the
            // schema makes the key column unique.
            database.replace(GlobalPropertySchema.tableName, null, values);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertGlobalProperty(key=" + key + ", value=...) failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "GlobalPropertiesDB"), ex);
        } finally {
            values.clear();
        }
    }

    @Override
    public void putString(String key, String value) throws ClientException {
        putGlobalProperty(key, value);
    }

    @Override
    public void putBoolean(String key, Boolean value) throws ClientException {
        putGlobalProperty(key, value);
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Runs the schema's delete statement; failures become ClientException with the
            // GlobalPropertiesDB tag.
            database.execSQL(GlobalPropertySchema.deleteAllSql);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "GlobalPropertiesDB"), ex);
        }
    }

    @Override
    public void putStringArray(String key, String[] value) throws ClientException {
        putGlobalProperty(key, value);
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) throws ClientException {
        Boolean result = (Boolean) getGlobalProperty(key);
        return ObjectUtils.coalesceBoolean(result, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) throws ClientException {
        String result = (String) getGlobalProperty(key);
        return ObjectUtils.coalesceString(result, defaultValue);
    }

    @Override
    public void putLong(String key, Long value) throws ClientException {
        putGlobalProperty(key, value);
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) throws ClientException {
        // If the stored value deserializes to any other type, for example a Long, this cast throws
        // ClassCastException, which is not converted to ClientException.
        Integer result = (Integer) getGlobalProperty(key);
        return ObjectUtils.coalesceInteger(result, defaultValue);
    }

    @Override
    public String[] getStringArray(String key, String[] defaultValue) throws ClientException {
        // The cast is to Object[], so any deserialized object array passes, including a String[];
        // ObjectUtils.toStringArray builds the result from it and the default.
        Object[] result = (Object[]) getGlobalProperty(key);
        return ObjectUtils.toStringArray(result, defaultValue);
    }

    @Override
    public Long getLong(String key, Long defaultValue) throws ClientException {
        Long result = (Long) getGlobalProperty(key);
        return ObjectUtils.coalesceLong(result, defaultValue);
    }

    @Override
    public void putInteger(String key, Integer value) throws ClientException {
        putGlobalProperty(key, value);
    }
}
