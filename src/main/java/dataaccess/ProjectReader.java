/*
 * Declares project name lookups in both directions, id to name and name to id, plus a full
 * id-to-name map and renaming, all declaring ClientException.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

import java.util.Map;

public interface ProjectReader extends DataStore {

   String getName(Integer projectId) throws ClientException;

   Map<Integer, String> listNames() throws ClientException;

   void setName(Integer projectId, String name) throws ClientException;

   Integer findId(String name) throws ClientException;

}
