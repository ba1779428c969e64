/*
 * Shared clear() contract that DataAccessImpl invokes on each store when wiping.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

public interface DataStore {
	void clear() throws ClientException;
}
