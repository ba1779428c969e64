/*
 * Declares error-log storage returned by getPlugins(); DataAccessImpl backs it with
 * ErrorMessageStore on each user's errors database, and clearErrors(), run by init(), clears it.
 */
package dataaccess;

import app.config.LogEntry;
import app.config.LogLevel;
import app.config.OperationType;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;

public interface ErrorsAccess extends DataStore {
	void insertBundleVersion(Integer loglevel, Long timestamp, Short errorCode, String message, String bundlename, String version, LogLevel logLevel, OperationType opType) throws ClientException;
	void deleteBundle(Integer maxErrors) throws ClientException;
	int countBundleItems(Integer loglevel, LogLevel logLevel);
	List<LogEntry> listBundleItems(Integer loglevel, Integer maxErrors);
}
