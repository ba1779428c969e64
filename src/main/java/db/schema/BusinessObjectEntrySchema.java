/*
 * Generates per-pool SQL for business object entries: each application and pool pair gets its own
 * table, named by tableName, with fixed '#'-prefixed columns plus one column per configured field.
 * The index SQL names those field columns, so it applies only to a table created with them.
 */
package db.schema;

import app.config.BusinessIndex;
import app.config.IndexField;
import app.config.NamedField;
import sql.SqlUtils;

import java.util.List;
import java.util.Map;

public final class BusinessObjectEntrySchema {

  public static String createIndexSql(Integer applicationId, Integer poolId, Map<Short, NamedField> fields,
      BusinessIndex index) {
    String tableName = tableName(applicationId, poolId);
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE INDEX IF NOT EXISTS ");
    // For application 3, pool 7 and index byDate, the unquoted index name is
    // idx#BusinessObjectEntry#3#7#byDate.
    sb.append(SqlUtils.quoteIdentifier("idx#" + tableName + "#" + index.getIndexName()));
    sb.append(" ON ");
    sb.append(SqlUtils.quoteIdentifier(tableName));
    sb.append(" (");
    List<IndexField> indexFields = index.getFields();
    for (int i = 0; i < indexFields.size(); i++) {
      IndexField indexField = indexFields.get(i);
      // A field id absent from the map gives null here and a NullPointerException on the next
      // line.
      NamedField namedField = fields.get(indexField.getFieldId());
      sb.append(namedField.getName());
      sb.append(" ");
      sb.append(indexField.isOrderAsc() ? "ASC" : "DESC");
      // The separator goes only between entries, so no trailing comma is left.
      if (i < indexFields.size() - 1) {
        sb.append(", ");
      }
    }
    sb.append(");");
    return sb.toString();
  }

  public static String createTableSql(Integer applicationId, Integer poolId, List<NamedField> fields) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE IF NOT EXISTS ");
    sb.append(SqlUtils.quoteIdentifier(tableName(applicationId, poolId)));
    sb.append(" (");
    sb.append(SqlUtils.quoteIdentifier("#key"));
    sb.append(" TEXT NOT NULL, ");
    sb.append(SqlUtils.quoteIdentifier("#thingId"));
    sb.append(" INTEGER NOT NULL, ");
    sb.append(SqlUtils.quoteIdentifier("#value"));
    sb.append(" BLOB NOT NULL, ");
    // A null field list yields a table with just the fixed columns.
    if (fields != null) {
      for (NamedField field : fields) {
        sb.append(field.getName());
        String columnType;
        // Field columns are nullable, unlike the fixed ones; any data type not listed falls back
        // to TEXT.
        switch (field.getDataType()) {
          case BLOB_BASE64:
          case ANY:
            columnType = " BLOB, ";
            break;
          case INT:
          case BOOLEAN:
            columnType = " INTEGER, ";
            break;
          case FLOAT:
            columnType = " REAL, ";
            break;
          default:
            columnType = " TEXT, ";
            break;
        }
        sb.append(columnType);
      }
    }
    // Every field type string ends in a comma, which these fixed columns complete, so the
    // statement is valid for any field count.
    sb.append(SqlUtils.quoteIdentifier("#immutable"));
    sb.append(" INTEGER NOT NULL, ");
    sb.append(SqlUtils.quoteIdentifier("#lastChange"));
    sb.append(" INTEGER NOT NULL, ");
    sb.append("PRIMARY KEY (");
    sb.append(SqlUtils.quoteIdentifier("#key"));
    sb.append(", ");
    sb.append(SqlUtils.quoteIdentifier("#thingId"));
    sb.append(")");
    sb.append(");");
    return sb.toString();
  }

  public static String deleteAllSql(Integer applicationId, Integer poolId) {
    return "DELETE FROM " + SqlUtils.quoteIdentifier(tableName(applicationId, poolId)) + ";";
  }

  /**
   * Returned unquoted; the create, index and delete methods quote it themselves.
   */
  public static String tableName(Integer applicationId, Integer poolId) {
    return "BusinessObjectEntry#" + applicationId + "#" + poolId;
  }

}
