/*
 * Declares project-level operations over DataStore. It groups reads that take a project id and a
 * SelectQuery, schedule-driven operations that take a ClearScope and ComponentRef lists, and
 * updates to membership, labels, visibility and quotas. attach is the only method here that
 * declares no checked exception.
 */
package dataaccess;

import app.config.BusinessIndex;
import app.config.ClearScope;
import app.config.ComponentRef;
import app.config.ComponentScope;
import app.config.CountQuery;
import app.config.KeyQuery;
import app.config.NamedField;
import app.config.SelectQuery;
import app.config.StepInfo;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public interface ProjectManager extends DataStore {

   String getLabel(Integer projectId, Integer labelId) throws ClientException;

   /**
    * groupByKey returns StepInfo lists grouped by ComponentScope. applyChanges takes the same
    * kinds of input plus a strict flag, but in a different order: force comes before the member
    * list.
    */
   Map<ComponentScope, List<StepInfo>> groupByKey(ClearScope schedule, List<ComponentRef> members, boolean force,
                                                  boolean validate) throws ClientException;

   void applyChanges(ClearScope schedule, boolean force,
                     List<ComponentRef> includedMembers, boolean validate, boolean strict) throws ClientException;

   /**
    * getDetails, getInfo, getValue, getAttributes, getDetailsMap and getMetadata share the
    * (Integer, SelectQuery) parameter shape. They differ only in return type: a nested map, a flat
    * map or a single Object.
    */
   Map<String, Map<String, Object>> getDetails(Integer projectId, SelectQuery query) throws ClientException;

   /**
    * excludedMembers and previousKey are String arrays. The trailing flag is spelled public_
    * because public is a Java keyword.
    */
   void updateMembers(Integer parentId, String newName, Integer projectId, String groupId,
                      String[] excludedMembers, String[] previousKey, boolean public_) throws ClientException;

   Map<String, Object> getInfo(Integer projectId, SelectQuery query) throws ClientException;

   void uploadData(Integer projectId, String label, Integer code, String identifier, byte[] rawData) throws ClientException;

   ComponentScope getProject(Integer recordId) throws ClientException;

   void setVisibility(Integer projectId, String groupId, Integer id, String previousName, boolean isPrivate) throws ClientException;

   void refresh(ClearScope schedule, List<ComponentRef> targets,
                boolean top, boolean internal) throws ClientException;

   int countItems(Integer projectId, CountQuery state) throws ClientException;

   /**
    * Takes no arguments and returns Long values nested three Integer-keyed levels deep.
    */
   Map<Integer, Map<Integer, Map<Integer, Long>>> getStatistics() throws ClientException;

   Object getValue(Integer projectId, SelectQuery query) throws ClientException;

   void attach(ComponentRef projectId, ComponentScope parent, int back);

   void saveData(Integer projectId, Integer version, Integer context, String sourceFile,
                  byte[] jobId, boolean named) throws ClientException;

   Map<String, Object> getAttributes(Integer projectId, SelectQuery query) throws ClientException;

   /**
    * Project ids arrive as a Set, so duplicates collapse before the call.
    */
   void addMembers(Integer excluded, Integer targetVersion, Set<Integer> projectId) throws ClientException;

   void setActive(Integer config, boolean member) throws ClientException;

   Double getScore(Integer assetId, KeyQuery labelId) throws ClientException;

   List<ComponentRef> listItems(ClearScope jobId, boolean reverse, boolean async) throws ClientException;

   Integer getCount(Integer entityId, String collection) throws ClientException;

   void setQuota(Integer poolId, Integer groupId, Integer thingIdAck, Long syncTimestamp) throws ClientException;

   void setLabel(Integer code, String source, Integer projectId) throws ClientException;

   void removeMember(Integer poolId, Integer groupId, Integer thingIdAck) throws ClientException;

   /**
    * scanInterval is a SortedMap keyed by Short, so its entries iterate in the map's sort order.
    */
   void updateProject(Integer timeout, Integer jobId, String comment, Boolean newPriority,
                      Map<Integer, String> priority, SortedMap<Short, NamedField> scanInterval, List<BusinessIndex> state) throws ClientException;

   Map<String, Map<String, Object>> getDetailsMap(Integer projectIdOrJobId, SelectQuery jobIdOrName) throws ClientException;

   Map<String, Object> getMetadata(Integer identifier, SelectQuery version) throws ClientException;

   Integer countMembers(ComponentScope priority, Integer limit) throws ClientException;

}
