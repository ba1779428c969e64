/*
 * Declares the shared user list; DataAccessImpl backs it with MobileUserStore, and
 * DataAccessImpl.clear() reads listUsers() to wipe each user's data.
 */
package dataaccess;

import app.config.SyncIdentity;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;

public interface UserAccess extends DataStore {
	void createUser(String username, String password, String fullname, Boolean isApplicationAdministrator, Boolean isRolesAdministrator, Long userSerial) throws ClientException;
	SyncIdentity getUserByName(String username) throws ClientException;
	List<SyncIdentity> listUsers() throws ClientException;
}
