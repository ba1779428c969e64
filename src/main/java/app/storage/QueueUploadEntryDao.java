/*
 * Stores queued upload entries in one SQLite table, QueueUploadEntry, and reads them back as
 * SyncCommand objects. The constructor prepares the table, rebuilding it through SqlUtils when the
 * entryKey column is absent, and then adds an index. The filtering methods share buildWhereClause,
 * which joins conditions with AND, while listRecords and countRecords build their own OR-joined
 * applicationId conditions. Listing and getRecord return rows in ascending key order, and
 * getRecord deletes each row it returns, so repeated calls walk a queue from its oldest entry.
 * Most methods rethrow database failures as ClientException with a description of their arguments.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import app.config.SyncCommand;
import sql.SqlUtils;
import dataaccess.RecordAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class QueueUploadEntryDao implements RecordAccess {

	/**
	 * The single handle every query runs on; it is set once in the constructor and is not closed
	 * by this class.
	 */
	private SQLiteDatabase database;
			
	/**
	 * The order matters: the table must exist before its columns are checked, and the index names
	 * entryKey, so it can only be created after any rebuild has added that column.
	 */
	public QueueUploadEntryDao(SQLiteDatabase database) {
		this.database = database;
		createTable();
		createTableWithColumns();
		createEntryKeyIndex();
	}

	// Rebuilds the table when an older schema without the entryKey column is present
	private void createTableWithColumns() {
		

		if(!SqlUtils.hasColumns(
				database, 
				"QueueUploadEntry", new String[]{"entryKey"})) {
			
			// The copied column list leaves out entryKey, the column the older schema lacks.
			SqlUtils.migrateTable(
					database, 
					"QueueUploadEntry", 
					"CREATE TABLE IF NOT EXISTS QueueUploadEntry (key INTEGER NOT NULL, applicationId INTEGER NOT NULL, queuename TEXT NOT NULL, entryKey TEXT, thingId INTEGER, partitionKey TEXT, type TEXT, value BLOB NOT NULL, PRIMARY KEY (key));", 
					new String[]{"key", "applicationId", "queuename", "thingId", "partitionKey", "type", "value"});
		}		
	}

	/**
	 * The index covers the applicationId, queuename, entryKey and type conditions that
	 * findQueueUploadEntry sends through buildWhereClause.
	 */
	private void createEntryKeyIndex() {
		database.execSQL("CREATE INDEX IF NOT EXISTS EntryKeyIndex ON QueueUploadEntry (applicationId, queuename, entryKey, type);");
	}
	
	/**
	 * IF NOT EXISTS makes this a no-op on an existing table. In SQLite, "key INTEGER ... PRIMARY
	 * KEY" aliases the rowid, which insertRecordDetail relies on when it passes a null key.
	 */
	private void createTable() {
		
		database.execSQL("CREATE TABLE IF NOT EXISTS QueueUploadEntry (key INTEGER NOT NULL, applicationId INTEGER NOT NULL, queuename TEXT NOT NULL, entryKey TEXT, thingId INTEGER, partitionKey TEXT, type TEXT, value BLOB NOT NULL, PRIMARY KEY (key));");
	}

	/**
	 * Deletes every row that matches the given filters; partitionKey is never a filter. With
	 * onlyNullEntry true and type null, only rows whose type is NULL are removed. If every filter
	 * is null and onlyNullEntry is false, the clause is empty and all rows go.
	 */
	@Override
	public void insertRecord(Integer applicationId, String queuename, Integer thingId, String entryKey, String type, boolean onlyNullEntry) throws ClientException {

		try {
			
			database.delete(
					"QueueUploadEntry", 
					buildWhereClause(applicationId, queuename, thingId, entryKey, null, type, onlyNullEntry), 
					null);

		} catch(Exception e) {
			
			String message = describeEntry("deleteQueueUploadEntries", applicationId, queuename, entryKey, thingId, null, type);
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		}
	}

	/**
	 * Builds the text used in exception messages. applicationId is always written, even when
	 * empty, and the other fields only when non-null. For example, ("x", 5, "q", null, null, null,
	 * "t") gives "x(applicationId=5, queuename=q, type=t)".
	 */
	private String describeEntry(String action, Integer applicationId, String queuename, String entryKey, Integer thingId, String partitionKey, String type) {
		
		StringBuilder buf = new StringBuilder();
		if (action != null) {
			buf.append(action);
		}
		buf.append("(");
		buf.append("applicationId=");
		if (applicationId != null) {
			buf.append(applicationId);
		} else {
			buf.append("");
		}
		if (queuename != null) {
			buf.append(", queuename=");
			buf.append(queuename);
		}
		if (entryKey != null) {
			buf.append(", entryKey=");
			buf.append(entryKey);
		}
		if (thingId != null) {
			buf.append(", thingId=");
			buf.append(thingId);
		}
		if (partitionKey != null) {
			buf.append(", partitionKey=");
			buf.append(partitionKey);
		}
		if (type != null) {
			buf.append(", type=");
			buf.append(type);
		}
		buf.append(")");
		return buf.toString();
	}

	
	/**
	 * Adds the separator only after an earlier condition, so the first condition never starts with
	 * AND.
	 */
	private void appendAndIfNeeded(StringBuilder whereClause) {
		if (whereClause != null && whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
	}

	@Override
	@SneakyThrows
	public List<SyncCommand> listRecords(Set<Integer> applicationIds, Integer maxCount) {
		
		Cursor c = null;
		
		try {
			
			StringBuilder whereClause = new StringBuilder();
			// A null or empty set adds no condition, so the query returns rows of every
			// application.
			if ((applicationIds != null ? applicationIds.size() : 0) > 0) {
				int idx = 0;
				for (Integer id : applicationIds) {
					if (idx > 0) {
						whereClause.append(" OR ");
					}
					whereClause.append("applicationId");
					// For ids {3, 7} the clause becomes "applicationId=3 OR applicationId=7".
					whereClause.append("=" + id);
					idx++;
				}
			}
			
			// A null maxCount passes no limit, so all matching rows come back.
			c = database.query(
					"QueueUploadEntry", 
					null, 
					whereClause.length() > 0 ? whereClause.toString() : null, 
					null, 
					null, 
					null, 
					"key ASC", 
					maxCount != null ? maxCount.toString() : null);

			List<SyncCommand> items = new ArrayList<SyncCommand>();
			while (c.moveToNext()) {
			
				// The column indexes follow the column order of the CREATE TABLE statement, and a
				// NULL thingId becomes 0.
				SyncCommand item = new SyncCommand(
						c.getInt(0), 
						c.getInt(1), 
						c.getString(2), 
						c.getString(3), 
						!c.isNull(4) ? c.getInt(4) : 0,
						c.getString(5), 
						c.getString(6), 
						c.getBlob(7));
				items.add(item);
			}
			return items;
		} catch(Exception e) {
			
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getQueueUploadEntriesByApplicationIds(applicationIds=" + ((applicationIds != null ? applicationIds.toString() : "")) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		} finally {

			if (c != null) {
				c.close();
			}
		}		
	}

	/**
	 * Writes one entry. When create is false and entryKey is non-empty, an existing row with the
	 * same filters keeps its key and is overwritten; otherwise a new row is added.
	 */
	@Override
	public void insertRecordDetail(Integer applicationId, String queuename, String entryKey, Integer thingId, String partitionKey, String type, Object value, boolean create) throws ClientException {
		
		ContentValues map = new ContentValues();
		try {
			
			SyncCommand item = null;
			// The lookup uses findQueueUploadEntry, so a null type only matches rows whose type is
			// NULL.
			if (!StringUtils.isEmpty(entryKey) && !create) {
				item = findQueueUploadEntry(applicationId, queuename, thingId, entryKey, type);
			}

			if(item != null) {
				map.put("key", item.getSequence());
			} else {
				// A null key makes SQLite assign a new rowid, normally one above the largest
				// present, which keeps "key ASC" close to insertion order.
				map.putNull("key");
			}
			map.put("applicationId", applicationId);
			map.put("queuename", queuename);
			map.put("entryKey", entryKey);
			map.put("thingId", thingId);
			map.put("partitionKey", partitionKey);
			map.put("type", type);
			map.put("value", ValueCodec.serialize(value));

			// replace deletes any row that holds the same key before inserting, which turns a
			// reused key into an update.
			database.replace("QueueUploadEntry", null, map);

		} catch(Exception e) {
			
			String message = describeEntry("insertOrUpdateQueueUploadEntry", applicationId, queuename, entryKey, thingId, partitionKey, type);
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		} finally {
			
			// Runs on both success and failure, releasing the values, including the serialized
			// blob.
			map.clear();
		}
	}

	// Takes the oldest entry of the queue and removes it from the table
	@Override
	public SyncCommand getRecord(Integer applicationId, String queuename) throws ClientException {
		
		Cursor c = null;
		try {
			
			// The limit of 1 combined with "key ASC" picks the row with the smallest key in that
			// application's queue.
			c = database.query(
					"QueueUploadEntry", 
					null, 
					buildWhereClause(applicationId, queuename, null, null, null, null, false), 
					null, 
					null, 
					null, 
					"key ASC", 
					String.valueOf(1));

			SyncCommand item = null;
			if(c.moveToNext()) {
				item = new SyncCommand(
						c.getInt(0), 
						c.getInt(1), 
						c.getString(2), 
						c.getString(3), 
						!c.isNull(4) ? c.getInt(4) : 0,
						c.getString(5), 
						c.getString(6), 
						c.getBlob(7));
				
				// The row is removed by its key after its values have been copied into item. A
				// failure here reaches the catch block, so the entry is not returned.
				deleteRecords(item.getSequence());
			}

			return item;
		} catch(Exception e) {
			
			// Unlike the other methods, this message carries only the cause's text.
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		} finally {

			if (c != null) {
				c.close();
			}
		}		
	}

	@Override
	public void clear() throws ClientException {
		
		try {
			
			database.execSQL("DELETE FROM QueueUploadEntry;");
		} catch(Exception e) {
			
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		}		
	}


	@Override
	public void deleteRecords(Integer key) throws ClientException {
		
		try {
			
			// The key is bound as an argument. A key that matches no row deletes nothing and does
			// not fail.
			database.delete(
					"QueueUploadEntry",
					"key = ?",
					new String[]{String.valueOf(key)});
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "deleteQueueUploadEntry(cmdId=" + key + ") failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);	
		} 
	}

	/**
	 * Counts rows for any of the given applications, using the same OR clause as listRecords; a
	 * null or empty set counts the whole table. Failures here are not wrapped.
	 */
	@Override
	public int countRecords(Set<Integer> applicationIds) {
		
		StringBuilder whereClause = new StringBuilder();
		if ((applicationIds != null ? applicationIds.size() : 0) > 0) {
			
			int idx = 0;
			for (Integer id : applicationIds) {
				if (idx > 0) {
					whereClause.append(" OR ");
				}
				whereClause.append("applicationId");
				whereClause.append("=" + id);
				idx++;
			}
		}
		
		return (int)DatabaseUtils.queryNumEntries(database, "QueueUploadEntry", !StringUtils.isEmpty(whereClause.toString()) ? whereClause.toString() : null, null);
	}

	/**
	 * onlyNullEntry is false here, so a null type adds no condition and matches rows of any type.
	 */
	@Override
	public List<SyncCommand> listRecordsByFilter(Integer applicationId, String queuename, Integer thingId, String entryKey, String partitionKey, String type, Integer maxCount) throws ClientException {
	
		Cursor c = null;
		
		try {
			
			c = database.query(
					"QueueUploadEntry", 
					null, 
					buildWhereClause(applicationId, queuename, thingId, entryKey, partitionKey, type, false), 
					null, 
					null, 
					null, 
					"key ASC", 
					maxCount != null ? maxCount.toString() : null);

			List<SyncCommand> items = new ArrayList<SyncCommand>();
			while (c.moveToNext()) {
			
				SyncCommand item = new SyncCommand(
						c.getInt(0), 
						c.getInt(1), 
						c.getString(2), 
						c.getString(3), 
						!c.isNull(4) ? c.getInt(4) : 0,
						c.getString(5), 
						c.getString(6), 
						c.getBlob(7));
				items.add(item);
			}

			return items;
		} catch(Exception e) {
			
			String message = describeEntry("getQueueUploadEntries", applicationId, queuename, entryKey, thingId, partitionKey, type);
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		} finally {

			if (c != null) {
				c.close();
			}
		}		
	}
	
	/**
	 * Numbers are appended as they are, and strings become single-quoted literals. A null argument
	 * adds no condition. For example, applicationId 5 with type null and onlyNullEntry true gives
	 * "applicationId=5 AND type IS NULL".
	 */
	private String buildWhereClause(Integer applicationId, String queuename, Integer thingId, String entryKey, String partitionKey, String type, boolean onlyNullEntry) {
		
		StringBuilder whereClause = new StringBuilder();
		if (applicationId != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("applicationId");
			whereClause.append("=" + applicationId);
		}
		if (queuename != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("queuename");
			whereClause.append("=" + DatabaseUtils.sqlEscapeString(queuename));
		}
		if (entryKey != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("entryKey");
			whereClause.append("=" + DatabaseUtils.sqlEscapeString(entryKey));
		}
		if (thingId != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("thingId");
			whereClause.append("=" + thingId);
		}
		if (partitionKey != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("partitionKey");
			whereClause.append("=" + DatabaseUtils.sqlEscapeString(partitionKey));
		}
		// onlyNullEntry only matters when type is null. It then narrows the match to untyped rows
		// instead of leaving type unconstrained.
		if (type != null) {
			appendAndIfNeeded(whereClause);
			whereClause.append("type");
			whereClause.append("=" + DatabaseUtils.sqlEscapeString(type));
		} else if (onlyNullEntry) {
			appendAndIfNeeded(whereClause);
			whereClause.append("type");
			whereClause.append(" IS NULL");
		}
			
		return whereClause.toString();
	}
	
	/**
	 * Returns the first matching row or null. With no ORDER BY, SQLite decides which row comes
	 * first when several match. A null entryKey adds no condition, while a null type matches only
	 * NULL types.
	 */
	public SyncCommand findQueueUploadEntry(Integer applicationId, String queuename, Integer thingId, String entryKey, String type) throws ClientException {
		
		Cursor c = null;
		try {
			
			c = database.query(
					"QueueUploadEntry", 
					null, 
					buildWhereClause(applicationId, queuename, thingId, entryKey, null, type, true), 
					null, 
					null, 
					null, 
					null);

			SyncCommand item = null;
			if(c.moveToNext()) {
				item = new SyncCommand(
						c.getInt(0), 
						c.getInt(1), 
						c.getString(2), 
						c.getString(3), 
						!c.isNull(4) ? c.getInt(4) : 0,
						c.getString(5), 
						c.getString(6), 
						c.getBlob(7));
			}

			return item;
		} catch(Exception e) {
			
			String message = describeEntry("getQueueUploadEntry", applicationId, queuename, entryKey, thingId, null, type);
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		} finally {

			if (c != null) {
				c.close();
			}
		}		
	}

	@Override
	@SneakyThrows
	public int countRecordsByFilter(Integer applicationId, String queuename, Integer thingId, String entryKey, String partitionKey, String type) {
	
		try {
			
			return (int)DatabaseUtils.queryNumEntries(
					database, 
					"QueueUploadEntry", 
					buildWhereClause(applicationId, queuename, thingId, entryKey, partitionKey, type, false), 
					null);
		} catch(Exception e) {
			
			String message = describeEntry("countQueueUploadEntries", applicationId, queuename, entryKey, thingId, partitionKey, type);
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "QueueUploadDATAACCESS"), e);
		} 		
	}
}
