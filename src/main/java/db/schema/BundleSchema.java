/*
 * Builds the create, delete and table-name SQL for the bundle table or its '#'-prefixed variant,
 * chosen by the boolean flag. Each statement carries a %TABLE_NAME% placeholder that is replaced
 * by the name after it passes through SqlUtils.quoteIdentifier.
 */
package db.schema;

import sql.SqlUtils;

public final class BundleSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Bundle" : "Bundle";
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "bundlename TEXT NOT NULL, " +
        "applicationId INTEGER NOT NULL, " +
        "bundleType INTEGER NOT NULL, " +
        "parentBundlename TEXT, " +
        "showInMainMenu INTEGER NOT NULL, " +
        "priority INTEGER NOT NULL, " +
        "autoStart INTEGER NOT NULL, " +
        "title TEXT, " +
        "version TEXT, " +
        "versionInfo TEXT, " +
        "PRIMARY KEY (bundlename, applicationId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Bundle" : "Bundle";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * Only the prefixed name goes through quoteIdentifier; the plain name is returned as is.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#Bundle") : "Bundle";
  }

}
