/*
 * Stores push messages per application in a single SQLite table, keyed by application id and
 * timestamp, with each message serialized to a blob by PushMessage. insertObject adds messages and
 * listObjects reads them back. Messages are removed one at a time, per application, all at once,
 * or by listObjectsByStatus, which reads and deletes inside one transaction. Every database
 * failure is rethrown as a ClientException with code PersistenceSqliteError.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.PushMessage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.BusinessObjectAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushMessageStore implements BusinessObjectAccess {

    private final String TAG = PushMessageStore.class.getSimpleName();
    private SQLiteDatabase database;


    public PushMessageStore(SQLiteDatabase database) {
        this.database = database;
        // The table is created as soon as the store is constructed, so every other method can
        // assume it exists.
        createTable();
    }


    private void createTable() {
        // IF NOT EXISTS lets the store open an existing database without an error. The composite
        // primary key allows one message per application id and timestamp.
        database.execSQL("CREATE TABLE IF NOT EXISTS PushMessage (" +
                "applicationId INTEGER NOT NULL, " +
                "timestamp INTEGER NOT NULL, " +
                "data BLOB NOT NULL, " +
                "PRIMARY KEY (applicationId, timestamp));");
    }


    @Override
    public void deleteObjects(Integer applicationId) throws ClientException {
        try {
            database.delete("PushMessage", "applicationId = ?",
                    new String[] { String.valueOf(applicationId) });
        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "deletePushMessages(applicationId=" + applicationId + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }


    @Override
    public int countObjects(Integer applicationId) throws ClientException {
        try {
            // Counts the matching rows in SQL without loading them.
            long count = DatabaseUtils.queryNumEntries(
                    database, "PushMessage", "applicationId = ?",
                    new String[] { String.valueOf(applicationId) });
            // The narrowing cast keeps only the low 32 bits of the count.
            return (int) count;

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "countPendingPushMessages(applicationId=" + applicationId + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }


    @Override
    public void insertObject(Integer applicationId, Long timestamp,
                             String title, String body, Map<String, String> payload) throws ClientException {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("applicationId", applicationId);
            contentValues.put("timestamp", timestamp);
            // The whole message, including title, body and payload, goes into the blob.
            // listObjects rebuilds it from the id, the timestamp and this blob.
            contentValues.put("data", new PushMessage(
                    applicationId, timestamp, title, body, payload).toBytes());

            // A second message with the same application id and timestamp replaces the first,
            // because of the primary key.
            database.replace("PushMessage", null, contentValues);

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "insertOrUpdatePushMessage(applicationId=" + applicationId
                            + ", timestamp=" + timestamp + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        } finally {
            contentValues.clear();
        }
    }


    @Override
    public void clear() throws ClientException {
        try {
            // Removes the messages of every application, whereas deleteObjects removes only those
            // of one application id.
            database.execSQL("DELETE FROM PushMessage;");

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed." + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }


    @Override
    public List<PushMessage> listObjects(Integer applicationId) throws ClientException {
        Cursor cursor = null;
        List<PushMessage> pushMessages;

        try {
            // A null projection returns every column, so indexes 0, 1 and 2 depend on the column
            // order in the create statement.
            cursor = database.query("PushMessage",
                    null, "applicationId = ?",
                    new String[] { String.valueOf(applicationId) },
                    null, null, null);

            pushMessages = new ArrayList<>();

            while (cursor.moveToNext()) {
                pushMessages.add(new PushMessage(
                        Integer.valueOf(cursor.getInt(0)), Long.valueOf(cursor.getLong(1)), cursor.getBlob(2)));
            }

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "getPushMessages(applicationId=" + applicationId + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The list is empty, not null, when the application has no messages.
        return pushMessages;
    }


    @Override
    public void setObjectStatus(Integer applicationId, Long timestamp) throws ClientException {
        try {
            // Deletes exactly the message with this key; nothing happens when no row matches.
            database.delete("PushMessage",
                    "applicationId = ? AND timestamp = ?", new String[]{
                            String.valueOf(applicationId), String.valueOf(timestamp)});
        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "deletePushMessage(applicationId=" + applicationId
                            + ", timmestamp=" + timestamp + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }


    /**
     * Read then delete, so the messages are removed once returned. The two steps run in one
     * transaction, so no message can be inserted between them. A
     * ClientException thrown by either step is wrapped a second time.
     */
    @Override
    public List<PushMessage> listObjectsByStatus(Integer applicationId) throws ClientException {
        try {
            database.beginTransaction();
            try {
                List<PushMessage> result = listObjects(applicationId);
                deleteObjects(applicationId);
                // If listObjects or deleteObjects throws, this line is skipped, and endTransaction
                // rolls back, so no message is deleted.
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "popPushMessages(applicationId=" + applicationId + ") failed."
                            + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }
}
