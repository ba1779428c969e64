/*
 * Turns numbered client API calls into operations on the inherited repository and context.
 * buildLookup gives the table from method names to short numbers for a contract version. invoke
 * takes one of those numbers with a parameter map, reads the named parameters, resolves an
 * application id and calls the matching repository service. Old and new numbers that run the same
 * code share one case, so both contract versions are served by one switch. Results are returned as
 * raw objects or JSON strings, and rejected input is reported by throwing ClientException.
 */
package app.datamanager.api;

import app.config.ClearScope;
import app.config.ComponentRef;
import app.config.ComponentScope;
import app.config.ContextDataScope;
import app.config.CountQuery;
import app.config.KeyQuery;
import app.config.LogLevel;
import app.config.PushMessage;
import app.config.SelectQuery;
import app.config.StepInfo;
import app.config.SyncCommand;
import app.config.SerializedValue;

import clientapi.BaseManager;

import sql.SqlUtils;

import db.schema.BusinessObjectEntrySchema;

import dataaccess.JobService;
import dataaccess.ProjectManager;

import app.host.AppContext;

import json.JsonParser;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.BlobDataUtils;
import app.codec.FileUtils;
import app.codec.JsonUtils;
import app.codec.LogTags;
import app.codec.ValueCodec;
import app.codec.StringUtils;

import app.bridge2.ResultConverter;

import sync.BlobRequestType;

/**
 * Holds no fields of its own. Every call works only on its arguments and on the repository and
 * context it inherits, so each case reads the parameters it needs afresh.
 */
public class DataManagerApiHandler extends BaseManager {

    /**
     * The app context goes straight to the superclass, which is where the repository and context
     * used throughout invoke come from.
     */
    public DataManagerApiHandler(AppContext appContext) {
        super(appContext);
    }

    /**
     * Builds a new map on every call. Version 1 and version 2 have separate tables, and any other
     * version gets an empty map. Numbers 1 to 12, 50 to 52, 100, 101, 103, 104 and 150 to 153
     * carry the same name in both versions. Version 2 replaces the business object and wipe
     * numbers, so deleteBO 62 becomes deleteBusinessObject 67. Every number in either table has a
     * case in invoke, so a new entry here needs a matching case there.
     */
    @Override
    protected Map<String, Short> buildLookup(short contractVersion) {
        Map<String,Short> methodLookup = new HashMap<>();
        // Version 1 covers context data on four levels, transactions, business objects in the 60
        // range, queue upload entries, push messages, the current user and the 250 range wipes.
        if (contractVersion == 1) {
            methodLookup.put("setGlobalContextData",              (short) 1);
            methodLookup.put("getGlobalContextData",              (short) 2);
            methodLookup.put("deleteGlobalContextData",           (short) 3);
            methodLookup.put("setApplicationContextData",         (short) 4);
            methodLookup.put("getApplicationContextData",         (short) 5);
            methodLookup.put("deleteApplicationContextData",      (short) 6);
            methodLookup.put("setBundleContextData",              (short) 7);
            methodLookup.put("getBundleContextData",              (short) 8);
            methodLookup.put("deleteBundleContextData",           (short) 9);
            methodLookup.put("setModuleContextData",              (short) 10);
            methodLookup.put("getModuleContextData",              (short) 11);
            methodLookup.put("deleteModuleContextData",           (short) 12);
            methodLookup.put("startTransaction",                  (short) 50);
            methodLookup.put("commitTransaction",                 (short) 51);
            methodLookup.put("cancelTransaction",                 (short) 52);
            methodLookup.put("insertBO",                          (short) 60);
            methodLookup.put("updateBO",                          (short) 61);
            methodLookup.put("deleteBO",                          (short) 62);
            methodLookup.put("countBOs",                          (short) 63);
            methodLookup.put("queryBO",                           (short) 64);
            methodLookup.put("queryBOs",                          (short) 65);
            methodLookup.put("insertOrUpdateQueueUploadEntry",    (short) 100);
            methodLookup.put("insertQueueUploadEntry",            (short) 101);
            methodLookup.put("writeQueueEntry",                   (short) 102);
            methodLookup.put("deleteQueueUploadEntry",            (short) 103);
            methodLookup.put("deleteQueueUploadEntries",          (short) 104);
            methodLookup.put("popPushMessages",                   (short) 150);
            methodLookup.put("getPushMessages",                   (short) 151);
            methodLookup.put("deletePushMessage",                 (short) 152);
            methodLookup.put("deletePushMessages",                (short) 153);
            methodLookup.put("getCurrentUser",                    (short) 200);
            methodLookup.put("wipeCurrentUserAll",                (short) 250);
            methodLookup.put("wipeCurrentUserAllExceptErrors",    (short) 251);
            methodLookup.put("wipeCurrentUserStandardData",       (short) 252);
            methodLookup.put("wipeCurrentUserContextData",        (short) 253);
            methodLookup.put("wipeCurrentUserBusinessObjectData", (short) 254);
        } else if (contractVersion == 2) {
            methodLookup.put("setGlobalContextData",                   (short) 1);
            methodLookup.put("getGlobalContextData",                   (short) 2);
            methodLookup.put("deleteGlobalContextData",                (short) 3);
            methodLookup.put("setApplicationContextData",              (short) 4);
            methodLookup.put("getApplicationContextData",              (short) 5);
            methodLookup.put("deleteApplicationContextData",           (short) 6);
            methodLookup.put("setBundleContextData",                   (short) 7);
            methodLookup.put("getBundleContextData",                   (short) 8);
            methodLookup.put("deleteBundleContextData",                (short) 9);
            methodLookup.put("setModuleContextData",                   (short) 10);
            methodLookup.put("getModuleContextData",                   (short) 11);
            methodLookup.put("deleteModuleContextData",                (short) 12);
            methodLookup.put("startTransaction",                       (short) 50);
            methodLookup.put("commitTransaction",                      (short) 51);
            methodLookup.put("cancelTransaction",                      (short) 52);
            methodLookup.put("insertOrUpdateBusinessObject",           (short) 66);
            methodLookup.put("deleteBusinessObject",                   (short) 67);
            methodLookup.put("deleteBusinessObjects",                  (short) 68);
            methodLookup.put("countBusinessObjects",                   (short) 69);
            methodLookup.put("queryBusinessObject",                    (short) 70);
            methodLookup.put("queryBusinessObjects",                   (short) 71);
            methodLookup.put("getBusinessObjectTablename",             (short) 72);
            methodLookup.put("functionQueryBusinessObjects",           (short) 73);
            methodLookup.put("listBusinessObjectPools",                (short) 74);
            methodLookup.put("listBusinessObjectPoolsSyncTimestamps",  (short) 75);
            methodLookup.put("moveBusinessObjectPool",                 (short) 76);
            methodLookup.put("insertQueueUploadEntry",                 (short) 101);
            methodLookup.put("insertOrUpdateQueueUploadEntry",         (short) 100);
            methodLookup.put("deleteQueueUploadEntry",                 (short) 103);
            methodLookup.put("deleteQueueUploadEntries",               (short) 104);
            methodLookup.put("getAllQueueUploadEntries",               (short) 105);
            methodLookup.put("countQueueUploadEntries",                (short) 106);
            methodLookup.put("popQueueUploadEntry",                    (short) 107);
            methodLookup.put("insertOrUpdateBlob",                     (short) 120);
            methodLookup.put("addBlobRequest",                         (short) 121);
            methodLookup.put("addBlobRequests",                        (short) 122);
            methodLookup.put("deleteBlob",                             (short) 123);
            methodLookup.put("deleteBlobs",                            (short) 124);
            methodLookup.put("getBlob",                                (short) 125);
            methodLookup.put("countBlobRequests",                      (short) 126);
            methodLookup.put("countLogMessages",                       (short) 140);
            methodLookup.put("popPushMessages",                        (short) 150);
            methodLookup.put("getPushMessages",                        (short) 151);
            methodLookup.put("deletePushMessage",                      (short) 152);
            methodLookup.put("deletePushMessages",                     (short) 153);
            methodLookup.put("popPushDataMessages",                    (short) 154);
            methodLookup.put("getPushDataMessages",                    (short) 155);
            methodLookup.put("countPushDataMessages",                  (short) 156);
            methodLookup.put("deletePushDataMessage",                  (short) 157);
            methodLookup.put("deletePushDataMessages",                 (short) 158);
            // The reset numbers are not in order; 281 comes first and 288 sits between 279 and
            // 280. Only the value, not the position in this list, selects the case in invoke.
            methodLookup.put("resetAllData",                           (short) 281);
            methodLookup.put("resetCurrentUserAllData",                (short) 276);
            methodLookup.put("resetCurrentUserAllDataExceptErrors",    (short) 277);
            methodLookup.put("resetCurrentUserApplicationData",        (short) 278);
            methodLookup.put("resetCurrentUserBusinessObjectData",     (short) 279);
            methodLookup.put("resetCurrentUserBundleData",             (short) 288);
            methodLookup.put("resetCurrentUserContextData",            (short) 280);
            methodLookup.put("resetContextData",                       (short) 283);
            methodLookup.put("resetBlobStorage",                       (short) 284);
            methodLookup.put("resetBusinessObjectPools",               (short) 286);
            methodLookup.put("resetBusinessObjectPoolsSyncTimestamps", (short) 287);
        }
        return methodLookup;
    }

    /**
     * Dispatches on methodNr alone, so the contract version matters only through the numbers the
     * client got from buildLookup. The locals declared before the switch are reused by many cases.
     * result stays null for cases that only write, so those return null to the caller.
     */
    @Override
    public Object invoke(int invocationID, short methodNr, Map<String, Object> parameters) throws ClientException {
        Object result = null;

        String key = null;
        Object value = null;
        Integer applicationId = null;
        String bundleName = null;
        String moduleName = null;

        // The cases form groups: context data, transactions, business objects, queue upload,
        // blobs, log count, push messages, user, and wipe or reset operations.
        switch (methodNr) {
            /**
             * KeyValueStore
             */
            case 1:
            case 4:
            case 7:
            // The four set numbers differ only in scope. 1 writes by key alone, 4 adds the current
            // application id, 7 adds the current app name, and 10 adds the react bundle name as
            // well. Example: methodNr 7 with key "theme" calls setProperty(appId, appName,
            // "theme", value).
            case 10: {
                key = (String) valueOr("key", parameters, null);
                // contextData is read as a plain Object with no cast, so whatever type the
                // parameter map holds is passed on to storage unchanged.
                value = valueOr("contextData", parameters, null);
                switch (methodNr) {
                    case 1:
                        repository.getUsers().setGlobal(key, value);
                        break;
                    case 4:
                        applicationId = context.getCurrentAppId();
                        repository.getUsers().setValue(applicationId, key, value);
                        break;
                    case 7:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        repository.getUsers().setProperty(applicationId, bundleName, key, value);
                        break;
                    case 10:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        moduleName = context.getReactBundleName();
                        repository.getUsers().setUserProperty(applicationId, bundleName, moduleName, key, value);
                        break;
                }
                break;
            }
            case 2:
            case 5:
            case 8:
            // The get numbers widen the scope the same way the set numbers do, each level adding
            // one more context value to the lookup.
            case 11: {
                key = (String) valueOr("key", parameters, null);
                SerializedValue serializedVal = null;
                switch (methodNr) {
                    case 2:
                        serializedVal = repository.getUsers().getGroup(key);
                        break;
                    case 5:
                        applicationId = context.getCurrentAppId();
                        serializedVal = repository.getUsers()
                                .getAccount(applicationId, key);
                        break;
                    case 8:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        serializedVal = repository.getUsers().getUser(applicationId, bundleName, key);
                        break;
                    case 11:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        moduleName = context.getReactBundleName();
                        serializedVal = repository.getUsers().getSession(applicationId, bundleName, moduleName, key);
                       break;
                }
                // A missing entry leaves result null rather than producing JSON. A found entry is
                // serialized by JsonUtils from its stored value.
                if (serializedVal != null) {
                    result = JsonUtils.toJson(serializedVal.getValue());
                }
                break;
            }
            case 3:
            case 6:
            case 9:
            // The delete numbers follow the same pattern: 3 by key only, 6 with the app id, 9 with
            // the app id and app name, and 12 with the module name too. Each reads only key from
            // the parameters.
            case 12: {
                key = (String) valueOr("key", parameters, null);
                switch (methodNr) {
                    case 3:
                        repository.getUsers().deleteGroup(key);
                        break;
                    case 6:
                        applicationId = context.getCurrentAppId();
                        repository.getUsers().logout(applicationId, key);
                        break;
                    case 9:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        repository.getUsers().resetUser(applicationId, bundleName, key);
                        break;
                    case 12:
                        applicationId = context.getCurrentAppId();
                        bundleName = context.getCurrentAppName();
                        moduleName = context.getReactBundleName();
                        repository.getUsers().removeUser(applicationId, bundleName, moduleName, key);
                        break;
                }
                break;
            }
            /**
             * Transactions
             */
            case 50:
                // Each transaction number makes two repository calls in a set order: 50 runs begin
                // then sync, 51 shutdown then open, 52 restart then rollback. None of them reads
                // parameters or sets result.
                repository.begin();
                repository.sync();
                break;
            case 51:
                repository.shutdown();
                repository.open();
                break;
            case 52:
                repository.restart();
                repository.rollback();
                break;

            /**
             * Business Object
             */
            case 60:
            case 61:
            // Numbers 60 and 61 from version 1 and 66 from version 2 share one write path. A
            // missing thingId defaults to 0, and a missing key or poolname is passed on as null.
            case 66: {
                String appName = (String) valueOr("applicationname", parameters, null);
                // The application comes from the applicationname parameter, not from the current
                // app id used by the context data cases.
                applicationId = context.resolveAppId(appName);
                String typeName = (String) valueOr("poolname", parameters, null);
                Integer thingId = (Integer) valueOr("thingId", parameters, 0);
                key = (String) valueOr("key", parameters, null);
                Object boodata = valueOr("businessObject", parameters, null);
                // The businessObject value is serialized to bytes by ValueCodec before uploadData,
                // so the handler receives a byte array, not the client's parsed object.
                byte[] businessObject = ValueCodec.serialize(boodata);
                repository.getHandler().uploadData(applicationId,
                                          typeName,
                                          thingId,
                                          key,
                                          businessObject);
                break;
            }
            case 62:
            // Single delete for 62 and 67 reads the same identifying fields as the write path,
            // plus forceDelete. forceDelete defaults to false and is passed on as the cascade flag
            // to setVisibility.
            case 67: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String typeName = (String) valueOr("poolname", parameters, null);
                Integer thingId = (Integer) valueOr("thingId", parameters, 0);
                key = (String) valueOr("key", parameters, null);
                Boolean cascadeDelete = (Boolean) valueOr("forceDelete", parameters, false);
                repository.getHandler().setVisibility(applicationId, typeName, thingId, key, cascadeDelete);
                break;
            }
            // Bulk delete reads both a selection with its arguments and a list of keys. It
            // converts both lists to arrays and passes all of them to updateMembers together,
            // without checking which ones are set.
            case 68: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String typeName = (String) valueOr("poolname", parameters, null);
                Integer thingId = (Integer) valueOr("thingId", parameters, 0);
                String selection = (String) valueOr("selection", parameters, null);
                // The cast to List<String> is unchecked because of erasure, so a wrongly typed
                // element only fails when it is later read as a String.
                List<String> listSelectionArgs = (List<String>) valueOr("selectionArgs", parameters, null);
                String[] strings = ResultConverter.toStringArray(listSelectionArgs);

                List<String> listKeys = (List<String>) valueOr("keys", parameters, null);
                String[] keys = ResultConverter.toStringArray(listKeys);

                Boolean cascadeDelete = (Boolean) valueOr("forceDelete", parameters, false);
                repository.getHandler().updateMembers(applicationId,
                                          typeName,
                                          thingId,
                                          selection,
                                          strings,
                                          keys,
                                          cascadeDelete);
                break;
            }
            case 63:
            case 69: {
                // The count query arrives as a JSON string and is parsed into CountQuery. The
                // application id comes from the name inside the query, not from a separate
                // parameter.
                String paramCountQuery = (String) valueOr("boCountQuery", parameters, null);
                CountQuery query = new JsonParser().parse(paramCountQuery, CountQuery.class);
                applicationId = context.resolveAppId(query.getApplicationName());
                result = repository.getHandler().countItems(applicationId, query);
                break;
            }
            case 64:
            case 70: {
                String queryJson = (String) valueOr("boQuery", parameters, null);
                SelectQuery query = new JsonParser().parse(queryJson, SelectQuery.class);
                // A query string that parses to null is rejected with DAInvalidBOQueryError before
                // the application is resolved or the handler is called.
                if(query == null) {
                    throw new ClientException(ClientExceptionCode.DAInvalidBOQueryError, "BOQuery object is null", LogTags.of("DataManagerAPI"), null);
                }
                // The parsed query is wrapped by the copy constructor, and the application name
                // and columns are then read from the copy.
                query = new SelectQuery(query);
                applicationId = context.resolveAppId(query.getApplicationName());
                // A query with columns goes to querySelectedBusinessObject. Otherwise
                // queryBusinessObject is used.
                boolean isSingle = query.getColumns() != null;

                if (isSingle)  {
                    result = repository.getHandler().getMetadata(applicationId, query);
                } else {
                    result = repository.getHandler().getValue(applicationId, query);
                }
                break;
            }
            case 65:
            case 71: {
                // Parsing, the null check and the copy work the same way as in the single-object
                // query above.
                String queryJson = (String) valueOr("boQuery", parameters, null);
                SelectQuery query = new JsonParser().parse(queryJson, SelectQuery.class);
                if(query == null) {
                    throw new ClientException(ClientExceptionCode.DAInvalidBOQueryError, "BOQuery object is null", LogTags.of("DataManagerAPI"), null);
                }
                query = new SelectQuery(query);
                applicationId = context.resolveAppId(query.getApplicationName());
                ProjectManager projectManager = repository.getHandler();
                // The result shape is chosen from two flags. Columns pick the details forms
                // and no columns pick the attribute or info forms. Joins then
                // choose between them: getDetailsMap or getAttributes without, getDetails
                // or getInfo with joins.
                boolean isList = query.getColumns() != null;

                // Worked example: columns set and hasJoins false give getDetailsMap; no columns
                // and hasJoins true give getInfo.
                if (isList) {
                    if (!query.hasJoins()) {
                        result = projectManager.getDetailsMap(applicationId, query);
                    } else {
                        result = projectManager.getDetails(applicationId, query);
                    }
                }
                else
                {
                    if (!query.hasJoins()) {
                        result = projectManager.getAttributes(applicationId, query);
                    } else {
                        result = projectManager.getInfo(applicationId, query);
                    }
                }
                break;
            }
            case 72: {
                String typeName = (String) valueOr("poolname", parameters, null);
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                // The pool number comes from getCount with the resolved application id and the
                // pool name. It, the app id and the pool name must all be non-null for a table
                // name to be built.
                Integer poolId = repository.getHandler().getCount(applicationId, typeName);

                if ((typeName != null) && (applicationId != null) && (poolId != null)) {
                    // Example: poolname "orders" in an application resolved to 3, with getCount
                    // giving 7, yields quoteIdentifier(tableName(3, 7)) as the result.
                    result = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
                } // else must return null
                break;
            }
            case 73: {
                String queryJson = (String) valueOr("boFunctionQuery", parameters, null);
                // The function query is parsed into KeyQuery. A null parse throws
                // DataManagerApiFunctionQueryBusinessObjectsError, and otherwise the copy's
                // application name picks the id passed to getScore.
                KeyQuery query = new JsonParser().parse(queryJson, KeyQuery.class);
                if(query == null) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiFunctionQueryBusinessObjectsError,
                                              "BOFunctionQuery object is null",
                                              LogTags.of("DataManagerAPI"),
                                              null);
                }
                query = new KeyQuery(query);
                applicationId = context.resolveAppId(query.getApplicationName());
                result = repository.getHandler().getScore(applicationId, query);
                break;
            }
            case 74: {
                // clientContext defaults to the CURRENTAPPLICATION code. Standard and masterdata
                // pools are both fetched unless the client sets the flags to false.
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters,  ClearScope.CURRENTAPPLICATION.code));
                Boolean fetchStandard = (Boolean) valueOr("fetchStandardPools", parameters, true);
                Boolean fetchMasterdata = (Boolean) valueOr("fetchMasterdataPools", parameters, true);
                ProjectManager projectManager = repository.getHandler();
                List<ComponentRef> pools = projectManager.listItems(clearScope, fetchStandard, fetchMasterdata);
                HashMap<String, Object> map;
                List<HashMap<String, Object>> poolList = new ArrayList<>();
                // Each pool becomes a map with three keys: its title as poolname, its key as
                // applicationname and its type code as pooltype. The whole list is serialized as
                // one JSON array, and an empty list is serialized when no pools come back.
                for (ComponentRef pool : pools) {
                    map = new HashMap<>();
                    map.put("poolname", pool.getTitle());
                    map.put("applicationname", pool.getKey());
                    map.put("pooltype", pool.getType().code);
                    poolList.add(map);
                }
                result = JsonUtils.toJson(poolList);
                break;
            }
            case 75: {
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters,  ClearScope.CURRENTAPPLICATION.code));
                // Unlike case 74, both fetch flags default to false here.
                Boolean fetchStandard = (Boolean) valueOr("fetchStandardPools", parameters, false);
                Boolean fetchMasterdata = (Boolean) valueOr("fetchMasterdataPools", parameters, false);
                String paramPools = (String) valueOr("pools", parameters, null);
                ProjectManager projectManager = repository.getHandler();
                // Without a pools parameter, null is passed on rather than an empty list, because
                // parsePools is called only when the string is present.
                List<ComponentRef> pools = paramPools == null ? null : parsePools(paramPools, projectManager);

                Map<ComponentScope, List<StepInfo>> stepUpdates = projectManager.groupByKey(clearScope, pools, fetchStandard, fetchMasterdata);
                List<HashMap<String, Object>> timeStampList = new ArrayList<>();
                // Each StepInfo under each scope becomes one entry. The application id comes from
                // countMembers with the scope and the pool sequence, and the label and application
                // name are then looked up from that id. thingIdAck takes the step id and groupId
                // takes the priority.
                for(Map.Entry<ComponentScope, List<StepInfo>> e : stepUpdates.entrySet()) {
                    for (StepInfo stepInfo : e.getValue()) {
                        HashMap<String,Object> map = new HashMap<>();
                        ComponentScope scope = e.getKey();
                        Integer poolId = stepInfo.getSequence();
                        Integer applicationId2 = projectManager.countMembers(scope, poolId);
                        String label = projectManager.getLabel(applicationId2, poolId);
                        String applicationName2 = repository.getProjects().getName(applicationId2);
                        map.put("poolname", label);
                        map.put("applicationname", applicationName2);
                        map.put("thingIdAck", stepInfo.getStepId());
                        map.put("groupId", stepInfo.getPriority());
                        map.put("timestamp", stepInfo.getTimestamp());
                        ComponentScope converted;
                        // Only STANDARD and MASTERDATA scopes are reported. For any other scope,
                        // continue moves to the next StepInfo and the map already filled is
                        // dropped, even though its lookups have run.
                        switch (scope) {
                            case STANDARD:
                                converted = ComponentScope.STANDARD;
                                break;
                            case MASTERDATA:
                                converted = ComponentScope.MASTERDATA;
                                break;
                            default:
                                continue;
                        }
                        map.put("poolType", converted.code);
                        timeStampList.add(map);
                    }
                }
                result = JsonUtils.toJson(timeStampList);
                break;
            }
            case 76: {
                // targetPoolType defaults to -1 and batchSize to 25000 when absent. The pool JSON
                // is resolved through parsePool, which gives null for an empty string.
                String boPoolJson = (String) valueOr("pool", parameters, null);
                Integer poolTarget = (Integer) valueOr("targetPoolType", parameters, -1);
                ComponentScope component = ComponentScope.fromCode(poolTarget);
                Integer batchsize = (Integer) valueOr("batchSize", parameters, 25000);
                ProjectManager projectManager = repository.getHandler();
                ComponentRef boPool = parsePool(boPoolJson, projectManager);
                // Both the pool and the target scope must resolve. If either is null, the call
                // throws DataManagerApiMoveBusinessObjectPoolError and attach is not run.
                if (boPool != null && component != null) {
                    projectManager.attach(boPool,
                                          component,
                                          batchsize);
                } else {
                    throw new ClientException(ClientExceptionCode.DataManagerApiMoveBusinessObjectPoolError,
                                              "Cannot execute moveBusinessObjectPool as boPool or targetPoolType could not be resolved.");
                }
                break;
            }
            /**
             * Queue Upload
             */
            case 100:
            case 101:
            // Numbers 100, 101 and 102 share one path that writes a queue entry through
            // insertRecordDetail.
            case 102: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String queueName = (String) valueOr("queuename", parameters, null);
                String entryKey = (String) valueOr("entryKey", parameters, null);
                // Only 100 requires a non-empty entryKey, and it throws before anything is read or
                // written. 101 and 102 accept a missing key and pass null on.
                if (methodNr == 100) {
                    if (StringUtils.isEmpty(entryKey)) {
                        throw new ClientException(ClientExceptionCode.DataManagerApiInsertOrUpdateQueueUploadEntryError,
                                                  "entryKey may not be empty when using insertOrUpdateQueueUploadEntry",
                                                  LogTags.of("DataManagerAPI"),
                                                  null);
                    }
                }
                // thingId defaults to 0, and partitionKey, type and data default to null. data is
                // passed on as a plain Object.
                Integer thingId = (Integer) valueOr("thingId", parameters, 0);
                String partitionKey = (String) valueOr("partitionKey", parameters, null);
                String type = (String) valueOr("type", parameters, null);
                Object data = valueOr("data", parameters, null);

                // insertOnly is false only for 100. Example: methodNr 101 gives true and 100 gives
                // false.
                boolean insertOnly = methodNr != 100;

                repository.getStorage().insertRecordDetail(applicationId,
                                             queueName,
                                             entryKey,
                                             thingId,
                                             partitionKey,
                                             type,
                                             data,
                                             insertOnly);
                break;
            }
            case 103: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String queueName = (String) valueOr("queuename", parameters, null);
                // thingId defaults to 0 here, while case 104 and the count case default it to
                // null.
                Integer thingId = (Integer) valueOr("thingId", parameters, new Integer(0));
                String entryKey = (String) valueOr("entryKey", parameters, null);

                // A single delete needs both a queue name and an entry key, each non-null and
                // non-empty. The final insertRecord argument is true here and false in case 104.
                if (StringUtils.isEmpty(queueName) || StringUtils.isEmpty(entryKey)) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiDeleteQueueUploadEntryError,
                                              "deleteQueueUploadEntry() requires parameters queuename and entryKey",
                                              LogTags.of("DataManagerAPI"),
                                              null);
                }
                String type = (String) valueOr("type", parameters, null);
                repository.getStorage().insertRecord(applicationId,
                                              queueName,
                                              thingId,
                                              entryKey,
                                              type,
                                              true);
                break;
            }
            case 106: {
                // Every filter of the count defaults to null, including thingId, so filters the
                // client leaves out reach countRecordsByFilter as null.
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String queueName = (String) valueOr("queuename", parameters, null);
                Integer thingId = (Integer) valueOr("thingId", parameters, null);
                String entryKey = (String) valueOr("entryKey", parameters, null);
                String partitionKey = (String) valueOr("partitionKey", parameters, null);
                String type = (String) valueOr("type", parameters, null);
                result = repository.getStorage().countRecordsByFilter(applicationId,
                                          queueName,
                                          thingId,
                                          entryKey,
                                          partitionKey,
                                          type);
                break;
            }
            case 104: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                Integer thingId = (Integer) valueOr("thingId", parameters, null);
                String queueName = (String) valueOr("queuename", parameters, null);
                String entryKey = (String) valueOr("entryKey", parameters, null);
                // Bulk delete needs only the queue name. thingId, entryKey and type may be null
                // and are passed on as they are, with false as the final flag.
                if (StringUtils.isEmpty(queueName)) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiDeleteQueueUploadEntriesError,
                                              "deleteQueueUploadEntries() requires at least parameter queuename",
                                              LogTags.of("DataManagerAPI"),
                                              null);
                }
                String type = (String) valueOr("type", parameters, null);
                repository.getStorage().insertRecord(applicationId,
                                              queueName,
                                              thingId,
                                              entryKey,
                                              type,
                                              false);
                break;
            }
            case 107: {
                String appName = (String) valueOr("applicationname", parameters, null);
                // Unlike the other queue cases, resolveAppId is skipped when applicationname is
                // absent, and null is passed as the application id.
                applicationId = appName != null ? context.resolveAppId(appName) : null;
                String queueName = (String) valueOr("queuename", parameters, null);
                SyncCommand entry = repository.getStorage().getRecord(applicationId, queueName);
                // When getRecord returns null, result stays null rather than holding a converted
                // entry.
                if (entry != null) {
                    result = ResultConverter.toQueueEntry(entry);
                }
                break;
            }
            case 105: {
                // Lists records through context.getCloudService().getStorage() with every filter
                // null. No parameter is read.
                result = ResultConverter.toQueueEntries(context.getCloudService().getStorage().listRecordsByFilter(null,
                                              null,
                                              null,
                                              null,
                                              null,
                                              null,
                                              null));
                break;
            }
            /**
             * Blob + BlobStorage
             */
            case 120: {
                // The blob entry arrives as a JSON object string. A null or empty map throws
                // before any field is read from it.
                String paramBlobEntry = (String) valueOr("blobEntry", parameters, null);
                Map<String, Object> blobEntry = (Map<String,Object>) JsonUtils.fromJson(paramBlobEntry);

                if ((blobEntry == null) || (blobEntry.isEmpty())) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiInsertOrUpdateBlobError,
                                              "Cannot upload empty blobstorage entry",
                                              LogTags.of("DataManagerAPI"),
                                              null);
                }
                // Most fields come from the blob entry map, but addBlobUploadRequest and priority
                // are read from the top-level parameters. path defaults to "" and gets a trailing
                // separator added.
                String appName = (String) valueOr("applicationname", blobEntry, null);
                applicationId = context.resolveAppId(appName);
                String containername = (String) valueOr("containername", blobEntry, null);
                String blobPath = (String) valueOr("path", blobEntry, "");
                blobPath = FileUtils.addTrailingSeparator(blobPath);
                String blobFilename = (String) valueOr("filename", blobEntry, null);
                String mimeType     = (String) valueOr("mimeType", blobEntry, null);
                Map<String,Object> metaData = (Map<String,Object>) valueOr("metaData", blobEntry, null);
                Integer ttlInSeconds       = (Integer) valueOr("ttl", blobEntry, null);
                String testBase64Data = (String) valueOr("base64Data", blobEntry, null);
                String testDataPath = (String) valueOr("dataPath",blobEntry, null);
                Boolean addUploadRequest = (Boolean) valueOr("addBlobUploadRequest", parameters, false);
                Integer priority = (Integer) valueOr("priority", parameters, new Integer(0));

                // validate blob data
                byte[] blobBytes = BlobDataUtils.decodeBytes(testBase64Data, testDataPath);
                // The bytes come from base64Data or dataPath through decodeBytes. A null or
                // zero-length result throws, and the message names the blob key built from the
                // application id, container, path and filename.
                if (blobBytes == null || blobBytes.length == 0) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiInsertOrUpdateBlobError, "Cannot add " + BlobDataUtils.toBlobKeyString(applicationId, containername, blobPath, blobFilename)+ " since the base64Data / dataPath to the upload data did not return any/valid data.");
                }
                // now save:
                JobService js = repository.getJobs();
                // The three JobService calls run in this order: create the file, write the bytes
                // with their length, then configure it with mime type, metadata, ttl and 0L. An
                // upload request is queued only after all three, and only when
                // addBlobUploadRequest is true.
                js.createFile(applicationId, containername, blobPath, blobFilename);
                js.writeFile(applicationId, containername, blobPath, blobFilename, blobBytes, blobBytes.length);
                js.configureJob(applicationId, containername, blobPath, blobFilename, mimeType, metaData, ttlInSeconds, 0L);

                if (addUploadRequest) {
                    js.startRun(BlobRequestType.UPLOAD, applicationId, containername, blobPath, blobFilename, priority);
                }
                break;
            }
            case 122: //intentional fallthrough
            // 121 and 122 share the list handling, so even the single-request number expects a
            // JSON array under blobRequests.
            case 121: {
                String paramValues = (String) valueOr("blobRequests", parameters, null);
                List<Map<String,Object>> aBlobRequested = (List<Map<String,Object>>) JsonUtils.fromJson(paramValues);
                // Each entry is handled on its own, and the application id is resolved per entry.
                // Entries whose type code gives null from fromCode (default -1) or whose type is
                // DELETE are skipped without error. Every other entry queues a run with its own
                // priority, which defaults to 0.
                for (Map<String, Object> o : aBlobRequested ) {
                    BlobRequestType blobRequestType = BlobRequestType.fromCode((Integer) valueOr("blobRequestType", o, -1));
                    String containername = (String) valueOr("containername", o, null);
                    String path = (String) valueOr("path", o, "");
                    path = FileUtils.addTrailingSeparator(path);
                    String filename = (String) valueOr("filename", o, "");
                    String appName = (String) valueOr("applicationname", o, null);
                    applicationId = context.resolveAppId(appName);
                    Integer prio = (Integer) valueOr("priority", o, 0);
                    if (blobRequestType == BlobRequestType.DELETE || blobRequestType == null) {
                        continue;
                    }
                    JobService js = repository.getJobs();
                    js.startRun(blobRequestType, applicationId, containername, path, filename, prio);
                }
                break;
            }
            case 123: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String containername = (String) valueOr("containername", parameters, null);
                String blobPath = (String) valueOr("path", parameters, "");
                blobPath = FileUtils.addTrailingSeparator(blobPath);
                String blobFilename = (String) valueOr("filename", parameters, null);
                // priority is ignored for delete request
                Integer priority = (Integer) valueOr("priority", parameters, new Integer(0));
                Boolean addDeleteRequest = (Boolean) valueOr("addBlobDeleteRequest", parameters, false);
                // filename is required here, unlike path, which defaults to "". The error message
                // lists the resolved id, container and path.
                if (blobFilename == null) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiDeleteBlobError, "Cannot delete blob (applicationId="+applicationId+", containername="+containername+", path="+blobPath+", filename=null) as filename is mandatory.");
                }
                JobService js = repository.getJobs();
                // deleteFile runs before removeJob. A delete request is queued afterwards only when
                // addBlobDeleteRequest is set.
                js.deleteFile(applicationId, containername, blobPath, blobFilename);
                js.removeJob(applicationId, containername, blobPath, blobFilename);
                if (addDeleteRequest) {
                    js.startRun(BlobRequestType.DELETE, applicationId, containername, blobPath, blobFilename, priority);
                }
                break;
            }
            case 124: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String containername = (String) valueOr("containername", parameters, null);
                String blobPath = (String) valueOr("path", parameters, "");
                blobPath = FileUtils.addTrailingSeparator(blobPath);
                JobService js = repository.getJobs();
                // Bulk blob delete works on a whole path. It calls touchFile on the container and
                // path, then removeJob with a null filename, and queues no delete request.
                js.touchFile(applicationId, containername, blobPath);
                js.removeJob(applicationId, containername, blobPath, null);
                break;
            }
            case 125: {
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String containername = (String) valueOr("containername", parameters, null);
                String blobPath = (String) valueOr("path", parameters, "");
                blobPath = FileUtils.addTrailingSeparator(blobPath);
                String blobFilename = (String) valueOr("filename", parameters, null);
                Boolean asBase64 = (Boolean) valueOr("asBase64", parameters, false);
                // getJobStatus gets the asBase64 flag (default false). The application name looked
                // up from the id is passed to storedDataToJson with the status.
                result = ResultConverter.storedDataToJson(repository.getJobs().getJobStatus(applicationId, containername, blobPath, blobFilename,asBase64),
                                                      repository.getProjects().getName(applicationId));
                break;
            }

            case 126: {
                // blobRequestType defaults to code -1, and path here defaults to null rather than
                // "".
                BlobRequestType blobRequestType = BlobRequestType.fromCode((Integer) valueOr("blobRequestType", parameters, -1));
                String appName = (String) valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(appName);
                String containername = (String) valueOr("containername", parameters, null);
                String blobPath = (String) valueOr("path", parameters, null);
                blobPath = FileUtils.addTrailingSeparator(blobPath);
                result = repository.getJobs().countRuns(blobRequestType, applicationId, containername, blobPath);
                break;
            }

            case 140: {
                String appName = (String) valueOr("applicationname", parameters, null);
                // When applicationname is empty or absent, applicationId stays null and the count
                // runs with a null id.
                if (!StringUtils.isEmpty(appName)) {
                    applicationId = context.resolveAppId(appName);
                    result = applicationId;
                }
                // errorSeverity defaults to code -1 before LogLevel.fromCode turns it into a
                // level.
                LogLevel logLevel = LogLevel.fromCode((Integer) valueOr("errorSeverity", parameters, -1));
                result = repository.getPlugins().countBundleItems(applicationId, logLevel);
                break;
            }

            case 150: //intentional fallthrough
            case 154: {
                // Push messages always use the current application id, and no applicationname
                // parameter is read. 150 and 154 read the same list from listObjectsByStatus; 150
                // converts it with toPushMessages and 154 with toPushDataMessages.
                applicationId = context.getCurrentAppId();
                List<PushMessage> messages = repository.getQueryService().listObjectsByStatus(applicationId);
                if (methodNr == 150) {
                    result = ResultConverter.toPushMessages(messages);
                } else {
                    result = ResultConverter.toPushDataMessages(messages);
                }
                break;
            }

            case 151: //intentional fallthrough
            case 155: {
                applicationId = context.getCurrentAppId();
                // Same split as above, but the list comes from listObjects.
                List<PushMessage> messages = repository.getQueryService().listObjects(applicationId);
                if (methodNr == 151) {
                    result = ResultConverter.toPushMessages(messages);
                } else {
                    result = ResultConverter.toPushDataMessages(messages);
                }
                break;
            }

            case 156: {
                applicationId = context.getCurrentAppId();
                result = repository.getQueryService().countObjects(applicationId);
                break;
            }

            case 152:
            case 157: {
                applicationId = context.getCurrentAppId();
                // timestamp arrives as a string and is parsed to a long. A missing or non-numeric
                // value makes parseLong throw NumberFormatException before setObjectStatus is
                // reached.
                Long timestamp = Long.parseLong((String) valueOr("timestamp", parameters, null));
                repository.getQueryService().setObjectStatus(applicationId, timestamp);
                break;
            }

            case 153:
            case 158: {
                applicationId = context.getCurrentAppId();
                // deleteObjects gets only the current application id; no parameter is read.
                repository.getQueryService().deleteObjects(applicationId);
                break;
            }

            case 200: {
                // Only version 1 maps a name to 200. It returns the name from the current app
                // record.
                result = context.getAppRecord().getName();
                break;
            }

            case 250:
            case 276: {
                // Each pair here maps a version 1 wipe number and a version 2 reset number to one
                // repository call: 250/276 init, 251/277 quit, 252/278 reset, 254/279 commit and
                // 253/280 flush. 281 and 288 exist only in version 2.
                repository.init();
                break;
            }
            case 281: {
                repository.clear();
                break;
            }
            case 251:
            case 277: {
                repository.quit();
                break;
            }
            case 252:
            case 278: {
                repository.reset();
                break;
            }
            case 254:
            case 279: {
                repository.commit();
                break;
            }
            case 288: {
                repository.connect();
                break;
            }
            case 253:
            case 280: {
                repository.flush();
                break;
            }
            case 283: {
                // Context data reset takes its scope from the current app id, app name and react
                // bundle name. clientContext defaults to CURRENTAPPLICATION and contextDataScope
                // to ALL, and all five values go to updatePermissions.
                applicationId = context.getCurrentAppId();
                bundleName = context.getCurrentAppName();
                moduleName = context.getReactBundleName();
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters, ClearScope.CURRENTAPPLICATION.code));
                ContextDataScope contextDataScope = ContextDataScope.fromCode((Integer) valueOr("contextDataScope", parameters, ContextDataScope.ALL.code));
                repository.getUsers().updatePermissions(applicationId, bundleName, moduleName, clearScope, contextDataScope);
                break;
            }
            case 284: {
                applicationId = context.getCurrentAppId();
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters, ClearScope.CURRENTAPPLICATION.code));
                // Blob storage reset uses only the current app id and the clearScope.
                repository.getJobs().setSchedule(applicationId, clearScope);
                break;
            }

            case 286: {
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters, ClearScope.CURRENTAPPLICATION.code));
                // dropTables and both allow flags default to false. A missing pools string passes
                // null instead of a list. Case 287 below reads the same parameters except
                // dropTables and calls refresh.
                Boolean dropTables = (Boolean) valueOr("dropTables", parameters, false);
                String paramPools = (String) valueOr("pools", parameters, null);
                Boolean clearStandard = (Boolean) valueOr("allowResetOfStandardPools", parameters, false);
                Boolean clearMasterdata = (Boolean) valueOr("allowResetOfMasterdataPools", parameters, false);
                ProjectManager projectManager = repository.getHandler();
                List<ComponentRef> toWipe = paramPools == null ? null : parsePools(paramPools, projectManager);
                projectManager.applyChanges(clearScope, dropTables, toWipe, clearStandard, clearMasterdata);
                break;
            }

            case 287: {
                ClearScope clearScope = ClearScope.fromCode((Integer) valueOr("clientContext", parameters,  ClearScope.CURRENTAPPLICATION.code));
                String paramPools = (String) valueOr("pools", parameters, null);
                Boolean clearStandard = (Boolean) valueOr("allowResetOfStandardPools", parameters, false);
                Boolean clearMasterdata = (Boolean) valueOr("allowResetOfMasterdataPools", parameters, false);
                ProjectManager projectManager = repository.getHandler();
                List<ComponentRef> toWipe = paramPools == null ? null : parsePools(paramPools, projectManager);
                projectManager.refresh(clearScope, toWipe, clearStandard, clearMasterdata);
                break;
            }

            default:
                // The message carries the number, for example "Unsupported methodId: 999" for a
                // number with no case.
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                                            "Unsupported methodId: " + methodNr,
                                          LogTags.of("DataManagerAPI"),
                                          null);
            }
        return result;
    }


    /**
     * Resolves a single business object pool from its JSON description.
     * Returns null if the description is empty.
     */
    private ComponentRef parsePool(String paramPool, ProjectManager pm) throws ClientException {
        // Only the poolname and applicationname keys of the JSON object are read; any other keys
        // are ignored.
        if(!StringUtils.isEmpty(paramPool)){
            Map<String,Object> parsedPool = (HashMap<String, Object>) JsonUtils.fromJson(paramPool);
            String poolName = (String) parsedPool.get("poolname");
            String applicationName = (String) parsedPool.get("applicationname");
            Integer applicationId;
            try {
                // Any exception from resolveAppId is wrapped in a ClientException with
                // PersistenceSqliteError, keeping the original message and cause.
                applicationId = context.resolveAppId(applicationName);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.of("DataManagerAPI"), e);
            }
            // When applicationname is missing, the name is filled in from the resolved id, so the
            // returned reference carries both an id and a looked-up name.
            if(applicationName == null) {
                applicationName = context.getCloudService().getProjects().getName(applicationId);
            }
            // The pool number comes from getCount, and its scope comes from getProject. Both go
            // into the ComponentRef with the id and the two names.
            Integer pool = pm.getCount(applicationId, poolName);
            ComponentScope component = pm.getProject(pool);
            return new ComponentRef(applicationId,applicationName,pool,poolName,component);
        } else {
            return null;
        }
    }

    /**
     * Resolves a JSON list of business object pools.
     * Returns an empty list if the description is null.
     */
    private List<ComponentRef> parsePools(String paramPools, ProjectManager pm) throws ClientException {
        // The list is filled in the order of the JSON array. Each element must be a JSON object,
        // and the cast to a list of maps is not checked element by element.
        List<ComponentRef> toWipe = new ArrayList<>();
        if(paramPools != null) {
            toWipe = new ArrayList<>();
            List<HashMap<String,Object>> aIn = (List<HashMap<String,Object>>) JsonUtils.fromJson(paramPools);
            for (HashMap<String,Object> aBoPool : aIn) {
                String poolName = (String) aBoPool.get("poolname");
                String applicationName = (String) aBoPool.get("applicationname");
                Integer applicationId;
                try {
                    // Resolution errors are wrapped the same way as in parsePool, so one bad entry
                    // stops the whole list with a ClientException.
                    applicationId = context.resolveAppId(applicationName);
                } catch (Exception e) {
                    throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.of("DataManagerAPI"), e);
                }
                // Same name fill-in as in parsePool. The pool number and scope are then resolved
                // per entry before the reference is added.
                applicationName = applicationName == null ? context.getCloudService().getProjects().getName(applicationId) : applicationName;
                Integer pool = pm.getCount(applicationId, poolName);
                ComponentScope component = pm.getProject(pool);
                ComponentRef poolRef = new ComponentRef(applicationId,applicationName,pool,poolName,component);
                toWipe.add(poolRef);
            }
        }
        return toWipe;
    }


}
