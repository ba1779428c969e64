/*
 * Declares per-project access to a Long value and a Boolean value, each addressed by project id
 * and name, all declaring ClientException. getVersion takes an expected value, and updateFlag
 * returns a Boolean.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

public interface ProjectWriter extends DataStore {

   void setVersion(Integer projectId, String name, Long newVersion) throws ClientException;

   Boolean updateFlag(Integer projectId, String name, Boolean flag) throws ClientException;

   Long getVersion(Integer projectId, String name, Long expectedVersion) throws ClientException;

   void setFlag(Integer projectId, String name, Boolean flag) throws ClientException;

}
