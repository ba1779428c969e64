/*
 * Builds the create, delete and table-name SQL for the change-listener table or its '#'-prefixed
 * variant. Rows are keyed by application id, component key and pool id, so a component holds at
 * most one listener row per pool.
 */
package db.schema;

import sql.SqlUtils;

public final class BusinessObjectEntryChangeListenerSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#BusinessObjectEntryChangeListener" : "BusinessObjectEntryChangeListener";
    // emitEvents defaults to 0, so inserts that omit it store 0.
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "applicationId INTEGER NOT NULL, " +
        "componentKey TEXT NOT NULL, " +
        "bundlename TEXT NOT NULL, " +
        "poolId INTEGER NOT NULL, " +
        "updateListener INTEGER NOT NULL, " +
        "deleteListener INTEGER NOT NULL, " +
        "script BLOB, " +
        "emitEvents INTEGER NOT NULL DEFAULT 0,  " +
        "PRIMARY KEY (applicationId, componentKey, poolId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#BusinessObjectEntryChangeListener" : "BusinessObjectEntryChangeListener";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * The plain name comes back unquoted, the prefixed one quoted.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#BusinessObjectEntryChangeListener")
        : "BusinessObjectEntryChangeListener";
  }

}
