/*
 * Holds the SQL for a key/value table with no application column, one row per key; both statements
 * are concatenated from the name fields once, at class initialization.
 */
package db.schema;

public final class GlobalPropertySchema {

  public static String tableName = "GlobalProperty";
  public static String keyColumn = "key";
  public static String valueColumn = "value";

  public static String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
      keyColumn + " TEXT NOT NULL, " +
      valueColumn + " BLOB, " +
      "PRIMARY KEY (" + keyColumn + ")" +
      ");";

  public static String deleteAllSql = "DELETE FROM " + tableName + ";";

}
