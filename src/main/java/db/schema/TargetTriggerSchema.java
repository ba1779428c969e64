/*
 * Builds the create, delete and table-name SQL for the target-trigger table or its '#'-prefixed
 * variant, chosen by the flag. Rows are keyed by trigger name, component key and application id,
 * and each stores a contextOutputs blob.
 */
package db.schema;

import sql.SqlUtils;

public final class TargetTriggerSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#TargetTrigger" : "TargetTrigger";
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "name TEXT NOT NULL, " +
        "componentKey TEXT NOT NULL, " +
        "applicationId INTEGER NOT NULL, " +
        "bundlename TEXT NOT NULL, " +
        "contextOutputs BLOB NOT NULL, " +
        "PRIMARY KEY (name, componentKey, applicationId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#TargetTrigger" : "TargetTrigger";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * Only the prefixed name comes back quoted; the plain one is returned as is.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#TargetTrigger") : "TargetTrigger";
  }

}
