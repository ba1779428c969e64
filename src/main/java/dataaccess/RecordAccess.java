/*
 * Declares storage for SyncCommand records served by getStorage(), backed in DataAccessImpl by
 * QueueUploadEntryDao on the application database and cleared by reset(). Records are written with
 * a status and an operation type and read back singly, by a set of statuses, or by filter.
 */
package dataaccess;

import app.config.SyncCommand;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Set;

public interface RecordAccess extends DataStore {
	void insertRecord(Integer status, String applicationUuid, Integer operationType, String uniqueId, String appname, boolean hasStream) throws ClientException;
	void insertRecordDetail(Integer status, String uniqueId, String itemId, Integer operationType, String applicationUuid, String appname, Object input, boolean hasStream) throws ClientException;
	List<SyncCommand> listRecords(Set<Integer> operationStatus, Integer count);
	SyncCommand getRecord(Integer requestId, String messageId) throws ClientException;
	void deleteRecords(Integer statusSuccess) throws ClientException;
	int countRecords(Set<Integer> status);
	List<SyncCommand> listRecordsByFilter(Integer operationType, String jobId, Integer requestId, String itemId, String appname, String uniqueId, Integer count) throws ClientException;
	/**
	 * Takes uniqueId before appname, the reverse of listRecordsByFilter().
	 */
	int countRecordsByFilter(Integer operationType, String jobId, Integer requestId, String itemId, String uniqueId, String appname);
}
