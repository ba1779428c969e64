/*
 * Keeps locally known user accounts in a MobileUser SQLite table keyed by username, which is
 * created when the store is built. createUser inserts or overwrites the row for a username.
 * getUserByName and listUsers read rows back into SyncIdentity objects by column position, and
 * clear empties the table. Boolean flags are stored as integers and turned back with
 * SqlUtils.toBoolean. SQL failures are rethrown as ClientException with code
 * PersistenceSqliteError.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.SyncIdentity;
import sql.SqlUtils;
import dataaccess.UserAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class MobileUserStore implements UserAccess {
    private final SQLiteDatabase database;
    private final String tag = MobileUserStore.class.getSimpleName();

    public MobileUserStore(SQLiteDatabase db) {
        this.database = db;
        createTable();
    }

    private void createTable() {
        // The reads depend on this column order, 0 for username through 5 for lastLogin, because
        // they query all columns and read by index.
        database.execSQL("CREATE TABLE IF NOT EXISTS MobileUser (username TEXT NOT NULL, passwordHash TEXT NOT NULL, token TEXT, remember INTEGER NOT NULL, autoLogin INTEGER NOT NULL, lastLogin INTEGER NOT NULL, PRIMARY KEY (username));");
    }

    @Override
    public SyncIdentity getUserByName(String username) throws ClientException {
        Cursor cursor = null;
        try {
            // A null username returns null without querying, the same result as an unknown one.
            if (username != null) {
                cursor = database.query("MobileUser", null, "username = ?", new String[]{username}, null, null, null);
                // username is the primary key, so at most one row can match.
                if (cursor.moveToFirst())
                    return new SyncIdentity(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            SqlUtils.toBoolean(cursor.getInt(3)),
                            SqlUtils.toBoolean(cursor.getInt(4)),
                            cursor.getLong(5));
                else
                    return null;
            } else
                return null;
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "readMobileUser(username=" + username + ") failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "MobileUserDB"), ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Deletes all rows but keeps the table.
            database.execSQL("DELETE FROM MobileUser;");
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "MobileUserDB"), ex);
        }
    }

    @Override
    public void createUser(String username, String passwordHash, String token, Boolean remember, Boolean autoLogin, Long lastLogin) throws ClientException {
        ContentValues values = new ContentValues();
        try {
            values.put("username", username);
            values.put("passwordHash", passwordHash);
            values.put("token", token);
            // ContentValues binds Boolean values as 1 or 0, matching the integers read back. A
            // null remember, autoLogin, lastLogin, username or passwordHash violates NOT NULL and
            // makes the write fail.
            values.put("remember", remember);
            values.put("autoLogin", autoLogin);
            values.put("lastLogin", lastLogin);
            // replaceOrThrow overwrites an existing row with the same username and throws on SQL
            // errors, which the catch wraps.
            database.replaceOrThrow("MobileUser", null, values);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertOrUpdateMobileUser(username=" + username + ") failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "MobileUserDB"), ex);
        } finally {
            values.clear();
        }
    }

    @Override
    public List<SyncIdentity> listUsers() throws ClientException {
        Cursor cursor = null;
        try {
            List<SyncIdentity> users = new ArrayList<>();
            // There is no ORDER BY, so the list order is whatever SQLite returns; an empty table
            // gives an empty list.
            cursor = database.query("MobileUser", null, null, null, null, null, null);
            while (cursor.moveToNext())
                users.add(new SyncIdentity(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(3))),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(4))),
                        Long.valueOf(cursor.getLong(5))));
            return users;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getAllMobileUsers() failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "MobileUserDB"), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
