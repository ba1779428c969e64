/*
 * Extends BaseService with PoolEntry lookups by project id and name. getResource declares no
 * checked exception, while remove, release and listResources declare ClientException.
 */
package dataaccess;

import app.config.PoolEntry;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;

public interface ResourceService extends BaseService {

   PoolEntry getResource(Integer projectId, String name);

   void remove(Integer projectId, String name) throws ClientException;

   void release(Integer projectId, String name) throws ClientException;

   /**
    * assetIds is a String array passed alongside the project id and name.
    */
   List<PoolEntry> listResources(Integer projectId, String name, String[] assetIds) throws ClientException;

}
