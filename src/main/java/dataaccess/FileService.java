/*
 * Declares per-project file operations over DataStore, each taking an Integer project id and
 * String path arguments. Every method except touchFile and getRoot declares ClientException.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

public interface FileService extends DataStore {

   void renameFile(Integer projectId, String itemName, String path, String newName) throws ClientException;

   void touchFile(Integer projectId, String path, String name);

   /**
    * writeFile takes content both as a String and as a byte array, and takes overwrite as an int
    * rather than a boolean.
    */
   void writeFile(Integer projectId, String path, String content, String directory, byte[] fileBytes, int overwrite) throws ClientException;

   String getRoot();

   void createFile(Integer projectId, String path, String content, String directory) throws ClientException;

   /**
    * Returns the raw bytes and takes the same four arguments as createFile and deleteFile.
    */
   byte[] readFile(Integer projectId, String path, String content, String directory) throws ClientException;

   void deleteFile(Integer projectId, String itemName, String path, String location) throws ClientException;

}
