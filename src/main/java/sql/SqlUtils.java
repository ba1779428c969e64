package sql;

import app.config.ValueType;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL text helpers and schema checks shared by the stores. Names and values are both put in
 * double quotes: SQLite reads a double-quoted word that names no column as a string literal.
 */
public final class SqlUtils {

	private SqlUtils() {
	}

	public static String quoteIdentifier(String name) {
		// Embedded double quotes are doubled, e.g. a"b gives "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Gives the same text as escape, so column lists built with either compare equal.
	 */
	public static String quote(String text) {
		return quoteIdentifier(text);
	}

	public static String escape(String text) {
		return quoteIdentifier(text);
	}

	// Single-quoted string literal, as ATTACH DATABASE takes the file name.
	public static String quotePath(String path) {
		// sqlEscapeString wraps the path in single quotes and doubles any inside.
		return DatabaseUtils.sqlEscapeString(path);
	}

	public static boolean toBoolean(int value) {
		return value != 0;
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * value must not be null: unboxing a null throws NullPointerException.
	 */
	public static int fromBoolean(Boolean value) {
		return toInt(value);
	}

	// Takes a raw or an already quoted name.
	private static String unquote(String name) {
		// Length over 1 keeps a lone '"' from counting as quoted. E.g. "a""b" in quotes gives a"b.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		return name;
	}

	public static boolean tableExists(SQLiteDatabase db, String table) {
		// sqlite_master holds raw names, so a quoted name is unquoted before comparing.
		return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
				new String[] { unquote(table) }) > 0;
	}

	/**
	 * False when the table is missing. Table and column names may be raw or already quoted.
	 */
	public static boolean hasColumns(SQLiteDatabase db, String table, String[] columns) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + quoteIdentifier(unquote(table)) + ")", null);
		try {
			while (cursor.moveToNext()) {
				// Column 1 of table_info is the column name. A missing table yields no rows here.
				names.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		for (String column : columns) {
			if (!names.contains(unquote(column))) {
				return false;
			}
		}
		return true;
	}

	// Takes a raw or an already quoted name and quotes it once.
	public static void dropTable(SQLiteDatabase db, String table) {
		db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(unquote(table)));
	}

	/**
	 * Rebuilds a table with createSql and copies the named columns of the old rows into it.
	 */
	public static void migrateTable(SQLiteDatabase db, String table, String createSql, String[] columns) {
		// The table name comes raw and is quoted here. Each listed column must exist in both the
		// old and the new table.
		String oldTable = quoteIdentifier(table + "#old");
		StringBuilder columnList = new StringBuilder();
		for (String column : columns) {
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			columnList.append(quoteIdentifier(column));
		}
		// One transaction: a failure at any step rolls back to the untouched old table.
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE " + quoteIdentifier(table) + " RENAME TO " + oldTable);
			db.execSQL(createSql);
			db.execSQL("INSERT INTO " + quoteIdentifier(table) + " (" + columnList + ") SELECT " + columnList
					+ " FROM " + oldTable);
			db.execSQL("DROP TABLE " + oldTable);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// Raw names of the tables whose name starts with prefix.
	public static List<String> listTablesWithPrefix(SQLiteDatabase db, String prefix) {
		List<String> tables = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		try {
			while (cursor.moveToNext()) {
				// The prefix match is case-sensitive.
				if (cursor.getString(0).startsWith(prefix)) {
					tables.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		return tables;
	}

	/**
	 * Table and column come quoted. The column type follows BusinessObjectEntrySchema.
	 */
	public static void addColumn(SQLiteDatabase db, String table, String column, ValueType type, boolean notNull,
			int defaultValue) {
		String columnType;
		switch (type) {
			case BLOB_BASE64:
			case ANY:
				columnType = "BLOB";
				break;
			case INT:
			case BOOLEAN:
				columnType = "INTEGER";
				break;
			case FLOAT:
				columnType = "REAL";
				break;
			default:
				columnType = "TEXT";
				break;
		}
		// Table and column go in as given, so they must already be quoted. The default is always
		// written as an integer, even for a TEXT column.
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType + (notNull ? " NOT NULL" : "")
				+ " DEFAULT " + defaultValue);
	}

	public static String getCreateTableSql(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { unquote(table) });
		try {
			// Null when the table does not exist.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// The CREATE INDEX statements of the table; automatic indexes have no statement.
	public static List<String> getIndexSqls(SQLiteDatabase db, String table) {
		List<String> sqls = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"SELECT sql FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL",
				new String[] { unquote(table) });
		try {
			while (cursor.moveToNext()) {
				sqls.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return sqls;
	}
}
