/*
 * Declares a client that hands out the other data-access services through getters such as getJobs,
 * getProjects, getProjectService, getUsers, getHandler, getResources and getCatalog. It also
 * carries lifecycle and transaction methods such as connect, begin, commit, rollback and shutdown.
 * The getters, dispose, select and the three boolean checks declare no checked exception; the
 * lifecycle and transaction methods declare ClientException.
 */
package dataaccess;

import app.config.StorageArea;
import app.config.StoragePaths;

import com.ixlalix.operations.utils.ClientException;

public interface ServiceClient extends DataStore {

   void begin() throws ClientException;

   BusinessObjectAccess getQueryService();

   void commit() throws ClientException;

   BundleAccess getExecutor();

   ProjectCatalog getCatalog();

   void rollback() throws ClientException;

   RecordAccess getStorage();

   SettingsAccess getSettings();

   ErrorsAccess getPlugins();

   void connect() throws ClientException;

   boolean inBusinessObjectDataTransaction();

   boolean isSupported(String path);

   void bind(Integer projectIdOrJobId, String pathOrItemKey) throws ClientException;

   /**
    * select takes a url and unselect takes a content string; only unselect declares
    * ClientException.
    */
   void select(String url);

   UserAccess getSchema();

   @Override
   void clear() throws ClientException;

   /**
    * execute maps a StorageArea argument to a StoragePaths result.
    */
   StoragePaths execute(StorageArea storageArea) throws ClientException;

   void flush() throws ClientException;

   JobService getJobs();

   ProjectReader getProjects();

   void unselect(String content) throws ClientException;

   void reset() throws ClientException;

   ProjectWriter getProjectService();

   void init() throws ClientException;

   void dispose();

   void open() throws ClientException;

   void sync() throws ClientException;

   UserService getUsers();

   /**
    * inApplicationDataTransaction, inBusinessObjectDataTransaction and isSupported return primitive
    * booleans and do not throw.
    */
   boolean inApplicationDataTransaction();

   void shutdown() throws ClientException;

   void quit() throws ClientException;

   void restart() throws ClientException;

   ProjectManager getHandler();

   ResourceService getResources();

}
