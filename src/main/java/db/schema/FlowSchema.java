/*
 * Builds the create, delete and table-name SQL for the flow table or its '#'-prefixed variant,
 * chosen by the flag. Each component key holds one data blob per application id.
 */
package db.schema;

import sql.SqlUtils;

public final class FlowSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Flow" : "Flow";
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "componentKey TEXT NOT NULL, " +
        "applicationId INTEGER NOT NULL, " +
        "bundlename TEXT NOT NULL, " +
        "data BLOB NOT NULL, " +
        "PRIMARY KEY (componentKey, applicationId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Flow" : "Flow";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * Only the prefixed name comes back quoted; the plain one is returned as is.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#Flow") : "Flow";
  }

}
