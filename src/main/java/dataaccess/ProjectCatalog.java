/*
 * Declares a per-project catalog over DataStore, mostly addressed by project id and name.
 * isEnabled, listEntries, getConfig, getSettings, getOwner, getStatus, getSetting and findEntry
 * declare no checked exception. Every other method declares ClientException.
 */
package dataaccess;

import app.config.Bundle2;
import app.config.BoListener;
import app.config.BundleType;
import app.config.ConfigBundle;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

public interface ProjectCatalog extends DataStore {

   /**
    * getDeleteListeners and getUpdateListeners return the same shape: listener lists grouped under
    * Integer keys.
    */
   Map<Integer, List<BoListener>> getDeleteListeners() throws ClientException;

   boolean isEnabled(Integer projectId, String name);

   List<TargetListener> listEntries(Integer projectId, String name);

   Pool getConfig(Integer projectId, String name);

   Map<Integer, List<BoListener>> getUpdateListeners() throws ClientException;

   ConfigBundle getSettings(Integer projectId, String name);

   Bundle2 getOwner(Integer projectId, String name);

   /**
    * Every parameter after the primitive active flag is boxed or a reference, so Boolean, Short,
    * String and map arguments may be passed as null, while active may not.
    */
   void saveProject(boolean active, Integer projectId, String name, BundleType type, String title,
                     Boolean enabled, Short priority, Boolean forceReload, String description,
                     String schedule, String command,
                     Map<String, Settings> inputFields, Map<String, TargetListener> outputFields, Map<String, TargetTrigger> triggers,
                     Pool listeners, List<BoListener> variables) throws ClientException;

   Bundle2 getStatus(Integer projectId, String name);

   void remove(Integer projectId, String name) throws ClientException;

   Bundle2 getDefault() throws ClientException;

   TargetTrigger getSetting(Integer projectId, String name, String type);

   void setOwner(Integer projectId, Long user) throws ClientException;

   /**
    * The flag comes first here, ahead of projectId and name, unlike the lookup methods, so check
    * argument order at call sites.
    */
   void setEnabled(boolean enabled, Integer projectId, String name) throws ClientException;

   List<Bundle2> listPending(Integer projectId, String name) throws ClientException;

   List<Bundle2> listRoots() throws ClientException;

   List<TargetTrigger> listVersions(Integer projectId, String name) throws ClientException;

   /**
    * Counts come back as Long values under Integer keys.
    */
   Map<Integer, Long> countByStatus() throws ClientException;

   TargetListener findEntry(Integer projectId, String name, String variable);

}
