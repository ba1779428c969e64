/*
 * Builds the create, delete and table-name SQL for the module table or its '#'-prefixed variant,
 * chosen by the flag. A module name may repeat across bundles and applications, since the key
 * combines all three.
 */
package db.schema;

import sql.SqlUtils;

public final class ModuleSchema {

  public static String createTableSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Module" : "Module";
    return ("CREATE TABLE IF NOT EXISTS %TABLE_NAME% (" +
        "modulename TEXT NOT NULL, " +
        "bundlename TEXT NOT NULL, " +
        "applicationId INTEGER NOT NULL, " +
        "moduleType INTEGER NOT NULL, " +
        "parentModulename TEXT, " +
        "priority INTEGER NOT NULL, " +
        "PRIMARY KEY (modulename, bundlename, applicationId)" +
        ");")
        .replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  public static String deleteAllSql(boolean isTempTable) {
    String tableName = isTempTable ? "#Module" : "Module";
    return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqlUtils.quoteIdentifier(tableName));
  }

  /**
   * Only the prefixed name comes back quoted; the plain one is returned as is.
   */
  public static String tableName(boolean isTempTable) {
    return isTempTable ? SqlUtils.quoteIdentifier("#Module") : "Module";
  }

}
