/*
 * Stores serialized values in four SQLite tables whose keys widen step by step: global entries
 * keyed by entryKey, application entries by applicationId and entryKey, bundle entries adding
 * bundlename, and module entries adding modulename. The constructor creates any missing tables on
 * the database it is given, and every method then works directly on that shared handle without
 * opening or closing it. Writers serialize the value with ValueCodec and replace the row with the
 * same primary key; readers look up one full key and return null when no row matches. Failures
 * inside the try blocks are rethrown as ClientException with PersistenceSqliteError, and
 * updatePermissions maps a clear scope and a runtime scope to targeted or whole-table deletes.
 */
package app.storage;

import app.config.ClearScope;
import app.config.ContextDataScope;
import app.config.IdentifiedValue;
import app.config.KeyedValue;
import app.config.PlainValue;
import app.config.SyncPayload;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import dataaccess.UserService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class SqliteContextStore implements UserService {
	/**
	 * The one handle all methods share; only the constructor assigns it.
	 */
	private SQLiteDatabase database = null;

	public SqliteContextStore(SQLiteDatabase database) {
		this.database = database;
		// Tables exist before any read or write can run; IF NOT EXISTS lets a store be built again
		// on the same database without error.
		this.createTables();
	}

	/**
	 * Column order here matters: the readers query with a null column list and read results by
	 * position, e.g. getAccount reads 0 as applicationId, 1 as entryKey and 2 as value, so adding
	 * or reordering columns shifts those indexes.
	 */
	private void createTables() {
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS GlobalContextEntry (entryKey TEXT NOT NULL, value BLOB NOT NULL, PRIMARY KEY (entryKey));");
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS ApplicationContextEntry (applicationId INTEGER NOT NULL, entryKey TEXT NOT NULL, value BLOB NOT NULL, PRIMARY KEY (applicationId, entryKey));");
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS BundleContextEntry (applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, entryKey TEXT NOT NULL, value BLOB NOT NULL, PRIMARY KEY (applicationId, bundlename, entryKey));");
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS ModuleContextEntry (applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, modulename TEXT NOT NULL, entryKey TEXT NOT NULL, value BLOB NOT NULL, PRIMARY KEY (applicationId, bundlename, modulename, entryKey));");
	}

	/**
	 * Removes every application-scope entry of one application; a null applicationId is bound as
	 * the text "null", which matches no integer id.
	 */
	private void deleteApplicationEntries(Integer applicationId) throws ClientException {
		try {
			database.delete("ApplicationContextEntry", "applicationId = ?",
					new String[]{ String.valueOf(applicationId) });
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
					"deleteApplicationContextEntries(applicationId=" + applicationId + ") failed. " + OpsLogger.describeException(e),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e
			);
		}
	}

	/**
	 * Builds the WHERE clause piece by piece so one helper serves a single bundle or all bundles
	 * of an application: applicationId 7 and bundlename "b" delete where "applicationId = ? AND
	 * bundlename = ?" with args ["7", "b"]; with a bundlename StringUtils.isEmpty flags, only the
	 * applicationId filter remains.
	 */
	private void deleteBundleEntries(Integer applicationId, String bundlename) throws ClientException {
		try {
			StringBuilder whereClause = new StringBuilder();
			List<String> whereArgs = new ArrayList<String>();

			whereClause.append("applicationId").append(" = ?");
			whereArgs.add(String.valueOf(applicationId));

			if (!StringUtils.isEmpty(bundlename)) {
				whereClause.append(" AND ").append("bundlename").append(" = ?");
				whereArgs.add(bundlename);
			}

			// The argument array keeps the order in which placeholders were appended, which is
			// what binds each value to its column.
			database.delete("BundleContextEntry", whereClause.toString(), whereArgs.toArray(new String[]{}));
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
					"deleteBundleContextEntries(applicationId=" + applicationId +
							", bundlename=" + bundlename + ") failed. " + OpsLogger.describeException(e),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e
			);
		}
	}

	/**
	 * Same growing filter over three columns: each name StringUtils.isEmpty flags drops its AND
	 * clause, so applicationId 7, bundlename "b" and a flagged modulename delete every module
	 * entry of bundle "b", and two flagged names delete every module entry of the application.
	 */
	private void deleteModuleEntries(Integer applicationId, String bundlename, String modulename) throws ClientException {
		try {
			StringBuilder whereClause = new StringBuilder();
			List<String> whereArgs = new ArrayList<String>();

			whereClause.append("applicationId").append(" = ?");
			whereArgs.add(String.valueOf(applicationId));

			if (!StringUtils.isEmpty(bundlename)) {
				whereClause.append(" AND ").append("bundlename").append(" = ?");
				whereArgs.add(bundlename);
			}

			if (!StringUtils.isEmpty(modulename)) {
				whereClause.append(" AND ").append("modulename").append(" = ?");
				whereArgs.add(modulename);
			}

			database.delete("ModuleContextEntry", whereClause.toString(), whereArgs.toArray(new String[]{}));
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
					"deleteModuleContextEntries(applicationId=" + applicationId +
							", bundlename=" + bundlename + ", modulename=" + modulename + ") failed. " + OpsLogger.describeException(e),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e
			);
		}
	}

	/**
	 * Writes one bundle-scope entry; replace inserts the row or overwrites the one with the same
	 * applicationId, bundlename and entryKey, so repeated writes keep a single row.
	 */
	@Override
	public void setProperty(Integer applicationId, String bundlename, String entryKey, Object value) throws ClientException {
		ContentValues values = new ContentValues();
		try {
			values.put("applicationId", applicationId);
			values.put("bundlename", bundlename);
			values.put("entryKey", entryKey);
			// Serialization runs inside the try, so any exception from ValueCodec.serialize is
			// also wrapped as PersistenceSqliteError.
			values.put("value", ValueCodec.serialize(value));

			database.replace("BundleContextEntry", null, values);

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		} finally {
			values.clear();
		}
	}

	/**
	 * Reads the bundle-scope row for the full key, mapping columns by position into KeyedValue as
	 * applicationId, bundlename, entryKey and value bytes.
	 */
	@Override
	public KeyedValue getUser(Integer applicationId, String bundlename, String entryKey) throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query("BundleContextEntry", null,
					"applicationId = ? AND bundlename = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), bundlename, entryKey},
					null, null, null
			);

			// The primary key allows at most one match, so only the first row is read.
			if (cursor.moveToFirst()) {
				return new KeyedValue(
						cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getBlob(3)
				);
			}

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		} finally {
			// Closing in finally releases the cursor both on the return path and when an exception
			// is rethrown.
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Deletes one module-scope entry by its four-part key; deleting a key that is not stored is
	 * not an error.
	 */
	@Override
	public void removeUser(Integer applicationId, String bundlename, String modulename, String entryKey)
			throws ClientException {
		try {
			database.delete("ModuleContextEntry", "applicationId = ? AND bundlename = ? AND modulename = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), bundlename, modulename, entryKey});
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		}
	}

	/**
	 * Reads a global entry: column 0 is entryKey and column 1 the value bytes.
	 */
	@Override
	public PlainValue getGroup(String entryKey) throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query("GlobalContextEntry", null,
					"entryKey = ?",
					new String[]{entryKey},
					null, null, null
			);

			if (cursor.moveToFirst()) {
				return new PlainValue(
						cursor.getString(0),
						cursor.getBlob(1)
				);
			}

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Inserts or overwrites the single global row for entryKey.
	 */
	@Override
	public void setGlobal(String entryKey, Object value) throws ClientException {
		ContentValues values = new ContentValues();
		try {
			values.put("entryKey", entryKey);
			values.put("value", ValueCodec.serialize(value));

			database.replace("GlobalContextEntry", null, values);

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);

		} finally {
			values.clear();
		}
	}

	/**
	 * Deletes one bundle-scope entry by full key; module entries under that bundle stay.
	 */
	@Override
	public void resetUser(Integer applicationId, String bundlename, String entryKey)
			throws ClientException {
		try {
			database.delete("BundleContextEntry", "applicationId = ? AND bundlename = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), bundlename, entryKey});
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		}
	}

	/**
	 * The four deletes run one after another without a transaction, so if a later one throws, the
	 * tables before it remain emptied.
	 */
	@Override
	public void clear() throws ClientException {
		try {
			database.execSQL("DELETE FROM GlobalContextEntry;");
			database.execSQL("DELETE FROM ApplicationContextEntry;");
			database.execSQL("DELETE FROM BundleContextEntry;");
			database.execSQL("DELETE FROM ModuleContextEntry;");
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
					"resetAll() failed. " + OpsLogger.describeException(e),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e
			);
		}
	}

	/**
	 * Module-scope counterpart of setProperty, keyed by all four columns.
	 */
	@Override
	public void setUserProperty(Integer applicationId, String bundlename, String modulename, String entryKey, Object value)
			throws ClientException {
		ContentValues values = new ContentValues();
		try {
			values.put("applicationId", applicationId);
			values.put("bundlename", bundlename);
			values.put("modulename", modulename);
			values.put("entryKey", entryKey);
			values.put("value", ValueCodec.serialize(value));

			database.replace("ModuleContextEntry", null, values);

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);

		} finally {
			values.clear();
		}
	}

	/**
	 * deleteScope sets how far the delete reaches (one module, one bundle, one application or
	 * every row) and runtimeScope picks which tables are hit. Several cases have no break and fall
	 * into the next label, so label order matters when editing. A null deleteScope or runtimeScope
	 * throws NullPointerException from the switch.
	 */
	@Override
	public void updatePermissions(Integer applicationId, String bundlename, String modulename, ClearScope deleteScope, ContextDataScope runtimeScope) throws ClientException {
		switch (deleteScope) {
		// Only entries of the named module are removed; the other runtime scopes do nothing here.
		case CURRENTMODULE:
			switch (runtimeScope) {
			case ALL:
			case MODULE:
				this.deleteModuleEntries(applicationId, bundlename, modulename);
				break;
			case APPLICATION:
			case BUNDLE:
			case GLOBAL:
				break;
			}
			break;
		case CURRENTBUNDLE:
			switch (runtimeScope) {
			// ALL falls through into MODULE: for applicationId 7 and bundle "b" it deletes the
			// bundle entries of "b" and then every module entry under "b".
			case ALL:
				this.deleteBundleEntries(applicationId, bundlename);
			case MODULE:
				this.deleteModuleEntries(applicationId, bundlename, null);
				break;
			// BUNDLE falls through into the empty cases, so it deletes only the bundle entries.
			case BUNDLE:
				this.deleteBundleEntries(applicationId, bundlename);
			case APPLICATION:
			case GLOBAL:
				break;
			}
			break;
		case CURRENTAPPLICATION:
			switch (runtimeScope) {
			// ALL deletes the application entries and all bundle entries of the application, then
			// falls into MODULE to remove all its module entries, leaving only global entries.
			case ALL:
				this.deleteApplicationEntries(applicationId);
				this.deleteBundleEntries(applicationId, null);
			case MODULE:
				this.deleteModuleEntries(applicationId, null, null);
				break;
			case APPLICATION:
				this.deleteApplicationEntries(applicationId);
				break;
			// BUNDLE falls into GLOBAL's break after removing every bundle entry of the
			// application.
			case BUNDLE:
				this.deleteBundleEntries(applicationId, null);
			case GLOBAL:
				break;
			}
			break;
		// User scope empties whole tables regardless of the ids and names passed. ALL reuses
		// clear, whose failures arrive as ClientException; the single-table deletes call execSQL
		// directly, so their exceptions propagate unwrapped.
		case CURRENTUSER:
			switch (runtimeScope) {
			case ALL:
				this.clear();
				break;
			case GLOBAL:
				database.execSQL("DELETE FROM GlobalContextEntry;");
				break;
			case APPLICATION:
				database.execSQL("DELETE FROM ApplicationContextEntry;");
				break;
			case BUNDLE:
				database.execSQL("DELETE FROM BundleContextEntry;");
				break;
			case MODULE:
				database.execSQL("DELETE FROM ModuleContextEntry;");
				break;
			}
			break;
		}
	}

	/**
	 * Deletes the global entry for entryKey; a missing key is not an error.
	 */
	@Override
	public void deleteGroup(String entryKey)
			throws ClientException {
		try {
			database.delete("GlobalContextEntry", "entryKey = ?",
					new String[]{entryKey});
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		}
	}

	/**
	 * Application-scope write keyed by applicationId and entryKey, overwriting any existing row.
	 */
	@Override
	public void setValue(Integer applicationId, String entryKey, Object value)
			throws ClientException {
		ContentValues values = new ContentValues();
		try {
			values.put("applicationId", applicationId);
			values.put("entryKey", entryKey);
			values.put("value", ValueCodec.serialize(value));

			database.replace("ApplicationContextEntry", null, values);

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);

		} finally {
			values.clear();
		}
	}

	/**
	 * Module-scope read: columns 0 to 4 are applicationId, bundlename, modulename, entryKey and
	 * value bytes, in table order.
	 */
	@Override
	public SyncPayload getSession(Integer applicationId, String bundlename, String modulename, String entryKey)
			throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query("ModuleContextEntry", null,
					"applicationId = ? AND bundlename = ? AND modulename = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), bundlename, modulename, entryKey},
					null, null, null
			);

			if (cursor.moveToFirst()) {
				return new SyncPayload(
						cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getBlob(4)
				);
			}

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Deletes one application-scope entry; bundle and module entries of the application remain.
	 */
	@Override
	public void logout(Integer applicationId, String entryKey)
			throws ClientException {
		try {
			database.delete("ApplicationContextEntry", "applicationId = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), entryKey});

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);
		}
	}

	/**
	 * Application-scope read returning IdentifiedValue, or null when no row exists.
	 */
	@Override
	public IdentifiedValue getAccount(Integer applicationId, String entryKey)
			throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query("ApplicationContextEntry", null,
					"applicationId = ? AND entryKey = ?",
					new String[]{String.valueOf(applicationId), entryKey},
					null, null, null
			);

			if (cursor.moveToFirst()) {
				return new IdentifiedValue(
						cursor.getInt(0), cursor.getString(1), cursor.getBlob(2)
				);
			}

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(),
					LogTags.of("Dataaccess", "ApplicationDataDB"), e);

		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}
