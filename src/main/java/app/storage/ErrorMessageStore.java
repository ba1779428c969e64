/*
 * Keeps error log entries in an ErrorMessage SQLite table and implements ErrorsAccess over it. The
 * constructor first drops an older table that lacks the errorCode or errorTimestamp columns, then
 * creates the table and index, so the methods can rely on that layout. Entries are read in pages
 * ordered by timestamp and then key, and deleteBundle takes the last key of such a page to remove
 * it and every older row. Each method's catch rethrows failures as ClientException with code
 * PersistenceSqliteError and the Dataaccess/ErrorDB tags.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogEntry;
import app.config.LogLevel;
import app.config.OperationType;
import sql.SqlUtils;
import db.schema.ErrorMessageSchema;
import dataaccess.ErrorsAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class ErrorMessageStore implements ErrorsAccess {
    private final String tag = ErrorMessageStore.class.getSimpleName();
    private SQLiteDatabase database;

    public ErrorMessageStore(SQLiteDatabase db) {
        this.database = db;
        // an existing table without the expected columns is dropped and created anew
        if (SqlUtils.tableExists(db, "ErrorMessage"))
            if (!SqlUtils.hasColumns(this.database, "ErrorMessage", new String[]{"errorCode", "errorTimestamp"}))
                SqlUtils.dropTable(this.database, "ErrorMessage");
        // Runs after the optional drop, so a dropped table is rebuilt, while IF NOT EXISTS keeps
        // an existing table and its rows.
        createTable();
        createIndexes();
    }

    private void createIndexes() {
        database.execSQL(ErrorMessageSchema.createIndexSql);
    }

    private void createTable() {
        // Column order matters here: the readers fetch all columns and read them by position, 0
        // for key through 8 for operation. key is an INTEGER PRIMARY KEY, so SQLite assigns a
        // value when NULL is inserted.
        database.execSQL("CREATE TABLE IF NOT EXISTS ErrorMessage (key INTEGER NOT NULL, applicationId INTEGER NOT NULL, errorTimestamp INTEGER NOT NULL, errorCode INTEGER, otherKey TEXT, stacktrace TEXT, additional TEXT, severity INTEGER NOT NULL, operation INTEGER NOT NULL, PRIMARY KEY (key));");
    }

    @Override
    @SneakyThrows
    public int countBundleItems(Integer applicationId, LogLevel severity) {
        // Builds the WHERE text from the optional filters: applicationId 7 with a severity whose
        // code is 3 gives "applicationId=7 AND severity=3". With both filters null the selection
        // stays null and every row is counted.
        String selection = null;
        try {
            if (applicationId != null) {
                selection = "";
                selection += "applicationId";
                selection += "=";
                selection += applicationId.toString();
            }
            if (null != severity) {
                if (null != selection)
                    selection += " AND ";
                else
                    selection = "";
                selection += "severity";
                selection += "=";
                selection += severity.code;
            }

            return (int) DatabaseUtils.queryNumEntries(database, "ErrorMessage", selection, null);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "countErrorMessages(selection=" + (selection != null ? selection : "") + ") failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ErrorDB"), e);
        }
    }

    @Override
    public void insertBundleVersion(Integer applicationId, Long errorTimestamp, Short errorCode, String otherKey, String stacktrace, String additional, LogLevel severity, OperationType operation) throws ClientException {
        ContentValues values = new ContentValues();
        try {
            // A NULL key makes SQLite assign a new key for the row.
            values.putNull("key");
            values.put("applicationId", applicationId);
            // A missing timestamp becomes the current time in epoch milliseconds and a missing
            // errorCode becomes -1, so this path never leaves those columns NULL.
            values.put("errorTimestamp", null != errorTimestamp ? errorTimestamp : System.currentTimeMillis());
            values.put("errorCode", null != errorCode ? errorCode : (short) -1);
            values.put("otherKey", otherKey);
            values.put("stacktrace", stacktrace);
            values.put("additional", additional);
            // severity and operation must not be null; a null one throws inside the try and
            // surfaces as ClientException.
            values.put("severity", severity.code);
            values.put("operation", operation.code);
            database.replace("ErrorMessage", null, values);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertErrorMessage() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "ErrorDB"), ex);
        } finally {
            values.clear();
        }
    }

    @Override
    @SneakyThrows
    public List<LogEntry> listBundleItems(Integer applicationId, Integer maxCount) {
        String selection = null;
        Cursor cursor = null;
        try {
            if (applicationId != null) {
                selection = "";
                selection += "applicationId";
                selection += "=";
                selection += applicationId.toString();
            }

            // Rows are ordered by errorTimestamp, and rows with equal timestamps by key.
            cursor = database.query("ErrorMessage", null, selection, null, null, null, "errorTimestamp ASC, key ASC", null != maxCount ? maxCount.toString() : null);
            List<LogEntry> messages = new ArrayList<>();
            // A maxCount of 0 or less returns an empty list without reading the cursor, and a null
            // maxCount reads every matching row.
            if (null == maxCount || maxCount >= 1) {
                while (cursor.moveToNext())
                    messages.add(new LogEntry(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getShort(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), LogLevel.fromCode(cursor.getInt(7)), OperationType.fromCode(cursor.getInt(8))));
                // a full page also takes the remaining entries sharing the last entry's timestamp
                if (null != maxCount && messages.size() > 0 && messages.size() == maxCount) {
                    // Closing the first cursor before the variable is reused leaves finally to
                    // close only the second. Example with maxCount 3 and rows key(timestamp)
                    // 1(100), 2(100), 3(200), 4(200), 5(200), 6(300): the page is keys 1, 2 and 3,
                    // and the follow-up takes keys above 3 at timestamp 200. That adds 4 and 5, so
                    // five entries come back.
                    cursor.close();
                    LogEntry lastError = messages.get(maxCount - 1);
                    cursor = database.query("ErrorMessage", null, "errorTimestamp = ? AND key > ?", new String[]{String.valueOf(lastError.getTimestamp()), String.valueOf(lastError.getProcessId())}, null, null, "key ASC");
                    while (cursor.moveToNext())
                        messages.add(new LogEntry(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getShort(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), LogLevel.fromCode(cursor.getInt(7)), OperationType.fromCode(cursor.getInt(8))));
                }
            }
            return messages;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getErrorMessages(applicationId=" + applicationId + ", selection=" + (selection != null ? selection : "") + ", limit=" + (maxCount != null ? maxCount.toString() : "") + ") failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ErrorDB"), e);
        } finally {
            // Closes whichever cursor was opened last, on success or failure.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            database.execSQL(ErrorMessageSchema.deleteAllSql);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "ErrorDB"), ex);
        }
    }

    /**
     * Deletes every row older than the row with key rowId, and rows of the same timestamp whose key
     * is at or below rowId. Passing the last key of a listed page removes that page.
     */
    @Override
    @SneakyThrows
    public void deleteBundle(Integer rowId) {
        try {
            // If no row has this key, both subqueries yield NULL, every comparison is NULL and
            // nothing is deleted; a null rowId becomes the text "null" and matches no key. With
            // the example rows in listBundleItems and rowId 5, keys 1 to 5 are removed and key 6
            // stays.
            String lastKey = String.valueOf(rowId);
            database.delete("ErrorMessage", "errorTimestamp < (SELECT errorTimestamp FROM ErrorMessage WHERE key = ?) OR (errorTimestamp = (SELECT errorTimestamp FROM ErrorMessage WHERE key = ?) AND key <= ?)", new String[]{lastKey, lastKey, lastKey});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "deleteErrorMessages(lastKey=" + (rowId == null ? "" : rowId) + ") failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ErrorDB"), e);
        }
    }
}
