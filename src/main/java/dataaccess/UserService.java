/*
 * Declares user, group, session and permission operations over DataStore, most keyed by an Integer
 * project or user id with string keys. getGroup, setGlobal and deleteGroup take no Integer id.
 * Every method declares ClientException. Values are passed as Object, so the types accepted depend
 * on the implementation.
 */
package dataaccess;

import app.config.ClearScope;
import app.config.ContextDataScope;
import app.config.IdentifiedValue;
import app.config.KeyedValue;
import app.config.PlainValue;
import app.config.SyncPayload;

import com.ixlalix.operations.utils.ClientException;

public interface UserService extends DataStore {

   void setProperty(Integer projectId, String path, String key, Object value) throws ClientException;

   KeyedValue getUser(Integer projectId, String key, String name) throws ClientException;

   void removeUser(Integer projectId, String attributeKey, String key, String timeKey) throws ClientException;

   PlainValue getGroup(String path) throws ClientException;

   void setGlobal(String name, Object permissions) throws ClientException;

   void resetUser(Integer projectId, String name, String key) throws ClientException;

   /**
    * The last parameter, path, is an Object here, whereas path in setProperty is a String.
    */
   void setUserProperty(Integer projectId, String name, String key, String attributeKey, Object path) throws ClientException;

   void updatePermissions(Integer projectId, String name, String permissions,
                          ClearScope scope, ContextDataScope dataScope) throws ClientException;

   void deleteGroup(String email) throws ClientException;

   void setValue(Integer userId, String user, Object permissions) throws ClientException;

   /**
    * Three String arguments follow the user id, so swapping any two of them still compiles.
    */
   SyncPayload getSession(Integer userId, String websocket, String user, String value) throws ClientException;

   void logout(Integer user, String token) throws ClientException;

   IdentifiedValue getAccount(Integer member, String userId) throws ClientException;

}
