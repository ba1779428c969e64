/*
 * Declares, over DataStore, per-project operations addressed by an Integer project id plus string
 * names or keys. lockItem, setLocked and storeBytes declare ClientException, exportItem declares
 * IOException, and the remaining methods declare no checked exception.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;

public interface BaseService extends DataStore {

   void clearCache(Integer projectId, String cacheName);

   File getCacheFile(Integer projectId, String fileKey);

   void lockItem(Integer projectId, String itemName, String key) throws ClientException;

   String getBasePath();

   void setLocked(Integer projectId, String itemName, String key, boolean isLocked) throws ClientException;

   void exportItem(Integer projectId, String name, String content) throws IOException;

   String getRoot();

   boolean hasItem(Integer projectId, String itemName, String content);

   File getItemFile(Integer projectId, String itemName, String content);

   /**
    * storeBytes takes the payload as a raw byte array, together with an int recordVersion and a
    * reload flag.
    */
   void storeBytes(Integer projectId, String path, String title, byte[] data, int recordVersion, boolean reload) throws ClientException;

}
