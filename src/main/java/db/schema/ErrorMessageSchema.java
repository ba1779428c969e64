/*
 * Holds fixed SQL for a unique index on ErrorMessage by timestamp and key, and for emptying it.
 */
package db.schema;

public final class ErrorMessageSchema {

  public static String createIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS ErrorMessageIndex ON ErrorMessage(errorTimestamp, key);";

  public static String deleteAllSql = "DELETE FROM ErrorMessage;";

}
