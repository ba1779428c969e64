/*
 * Declares push-message storage served by getQueryService(); DataAccessImpl backs it with
 * PushMessageStore on the application database, not on the business-object database, and reset()
 * clears it.
 */
package dataaccess;

import app.config.PushMessage;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

public interface BusinessObjectAccess extends DataStore {
	void deleteObjects(Integer expiryDuration) throws ClientException;
	int countObjects(Integer status) throws ClientException;
	void insertObject(Integer expiryTime, Long timeStamp, String title, String text, Map<String, String> payload) throws ClientException;
	List<PushMessage> listObjects(Integer count) throws ClientException;
	void setObjectStatus(Integer status, Long id) throws ClientException;
	List<PushMessage> listObjectsByStatus(Integer count) throws ClientException;
}
