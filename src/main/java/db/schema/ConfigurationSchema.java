/*
 * Builds the create, delete and table-name SQL for the configuration table or its '#'-prefixed
 * variant, chosen by the flag. Each component key holds one configs blob per application id.
 */
package db.schema;

import sql.SqlUtils;

public final class ConfigurationSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Configuration" : "Configuration";
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "componentKey TEXT NOT NULL, " +
        "applicationId INTEGER NOT NULL, " +
        "bundlename TEXT NOT NULL, " +
        "configs BLOB NOT NULL, " +
        "PRIMARY KEY (componentKey, applicationId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Configuration" : "Configuration";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * Only the prefixed name comes back quoted; the plain one is returned as is.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#Configuration") : "Configuration";
  }

}
