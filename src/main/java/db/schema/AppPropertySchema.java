/*
 * Holds the SQL text for a key/value table scoped by application id, with one row per application
 * and key.
 */
package db.schema;

public final class AppPropertySchema {

  public static String tableName = "AppProperty";
  public static String applicationIdColumn = "applicationId";
  public static String keyColumn = "key";
  public static String valueColumn = "value";

  /**
   * The statement is concatenated once at class initialization, so later reassigning the name or
   * column fields leaves it unchanged.
   */
  public static String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
      applicationIdColumn + " INTEGER NOT NULL, " +
      keyColumn + " TEXT NOT NULL, " +
      valueColumn + " BLOB, " +
      "PRIMARY KEY (" + applicationIdColumn + ", " + keyColumn + ")" +
      ");";

  public static String deleteAllSql = "DELETE FROM " + tableName + ";";

}
