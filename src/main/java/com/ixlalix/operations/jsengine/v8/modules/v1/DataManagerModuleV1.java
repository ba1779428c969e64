/*
 * Exposes a JavaScript object named "DataManager" whose functions call back into this class to
 * count, query and insert business objects, read, write and delete keyed context data, and write
 * queue entries. Each call reaches the cloud service held by the AppContext singleton, and V8Utils
 * converts values between V8 objects and native Java objects. Context data is kept in four scopes:
 * global by key alone, application by applicationId, bundle by applicationId and bundlename, and
 * module by all three names. init must run before any JavaScript call, because it stores the
 * runtime that the query and get methods use to build their results; release frees the exposed
 * object.
 */
package com.ixlalix.operations.jsengine.v8.modules.v1;

import app.config.CountQuery;
import app.config.SelectQuery;
import app.config.SerializedValue;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8DomainObjectUtils;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;

import java.util.Map;

import app.codec.LogTags;
import app.codec.StringUtils;

import dataaccess.ProjectManager;
import dataaccess.ServiceClient;

public class DataManagerModuleV1 implements V8Module {

    public static final String NAME = "DataManager";
    private final String TAG = DataManagerModuleV1.class.getSimpleName();

    public static final String GET_CURRENT_USER = "getCurrentUser";

    public static final String COUNT_BOS = "countBOs";
    public static final String QUERY_BOS = "queryBOs";
    public static final String QUERY_BO = "queryBO";
    public static final String INSERT_BO = "insertBO";

    public static final String GET_GLOBAL_CONTEXT_DATA = "getGlobalContextData";
    public static final String SET_GLOBAL_CONTEXT_DATA = "setGlobalContextData";
    public static final String DELETE_GLOBAL_CONTEXT_DATA = "deleteGlobalContextData";

    public static final String GET_APPLICATION_CONTEXT_DATA = "getApplicationContextData";
    public static final String SET_APPLICATION_CONTEXT_DATA = "setApplicationContextData";
    public static final String DELETE_APPLICATION_CONTEXT_DATA = "deleteApplicationContextData";

    public static final String GET_BUNDLE_CONTEXT_DATA = "getBundleContextData";
    public static final String SET_BUNDLE_CONTEXT_DATA = "setBundleContextData";
    public static final String DELETE_BUNDLE_CONTEXT_DATA = "deleteBundleContextData";

    public static final String GET_MODULE_CONTEXT_DATA = "getModuleContextData";
    public static final String SET_MODULE_CONTEXT_DATA = "setModuleContextData";
    public static final String DELETE_MODULE_CONTEXT_DATA = "deleteModuleContextData";

    public static final String WRITE_QUEUE_ENTRY = "writeQueueEntry";

    /**
     * Runtime set by init; queryBOs, queryBO and the get*ContextData methods build their V8
     * results in it, so they rely on init having run first.
     */
    private V8 v8;
    private V8Object dataManagerV8Object;
    private final Integer applicationId;
    private final String bundlename;
    private final String modulename;

    /**
     * If any one of the three arguments is supplied, all three are kept exactly as passed, so
     * (null, "b", null) stores a null applicationId rather than filling it from AppContext.
     */
    public DataManagerModuleV1(Integer applicationId,
                               String bundlename,
                               String modulename) {
        if (applicationId != null || !StringUtils.isEmpty(bundlename) || !StringUtils.isEmpty(modulename)) {
            this.applicationId = applicationId;
            this.bundlename = bundlename;
            this.modulename = modulename;

        } else {
            // Reached only when applicationId is null and both names are empty; all three
            // identifiers then come from the current app in the AppContext singleton.
            this.applicationId = AppContext.getInstance().getCurrentAppId();
            this.bundlename = AppContext.getInstance().getCurrentAppName();
            this.modulename = AppContext.getInstance().getReactBundleName();
        }
    }

    @Override
    public void init(V8 v8) {
        this.v8 = v8;
        this.dataManagerV8Object = new V8Object(v8);

        // The object is added to the runtime under NAME, so scripts call these functions as
        // DataManager.<function>.
        this.v8.add(NAME, dataManagerV8Object);

        // Each registration maps a JavaScript function name to the Java method of the same name,
        // and its Class array must match that method's parameter list for the reflective call to
        // resolve.
        dataManagerV8Object.registerJavaMethod(this, WRITE_QUEUE_ENTRY, WRITE_QUEUE_ENTRY, new Class<?>[]{String.class, Integer.class, String.class, String.class, Object.class, String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_GLOBAL_CONTEXT_DATA, SET_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_GLOBAL_CONTEXT_DATA, DELETE_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_GLOBAL_CONTEXT_DATA, GET_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_APPLICATION_CONTEXT_DATA, SET_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_APPLICATION_CONTEXT_DATA, DELETE_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_APPLICATION_CONTEXT_DATA, GET_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_BUNDLE_CONTEXT_DATA, SET_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_BUNDLE_CONTEXT_DATA, DELETE_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_BUNDLE_CONTEXT_DATA, GET_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_MODULE_CONTEXT_DATA, SET_MODULE_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_MODULE_CONTEXT_DATA, DELETE_MODULE_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_MODULE_CONTEXT_DATA, GET_MODULE_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, GET_CURRENT_USER, GET_CURRENT_USER, new Class<?>[]{});

        dataManagerV8Object.registerJavaMethod(this, QUERY_BOS, QUERY_BOS, new Class<?>[]{Object.class});
        dataManagerV8Object.registerJavaMethod(this, QUERY_BO, QUERY_BO, new Class<?>[]{String.class, Integer.class, String.class, String[].class, String.class});
        dataManagerV8Object.registerJavaMethod(this, COUNT_BOS, COUNT_BOS, new Class<?>[]{Object.class});
        dataManagerV8Object.registerJavaMethod(this, INSERT_BO, INSERT_BO, new Class<?>[]{String.class, Integer.class, String.class, Object.class});
    }

    @SuppressWarnings("unused")
    public String getCurrentUser() {
        // Returns the name of the app record held by AppContext, not a value looked up per call
        // from a user store.
        return AppContext.getInstance().getAppRecord().getName();
    }

    /**
     * Returns the number of Business Objects matching the given parameters.
     *
     * @param querypropsV8Obj the query properties as a V8 object
     */
    @SuppressWarnings("unused")
    public Integer countBOs(Object querypropsV8Obj) {
        // The cast requires scripts to pass a JavaScript object; any other value fails here,
        // before the try block, so that error is not turned into a null result.
        CountQuery query = V8DomainObjectUtils.convertV8Object2BOCountQuery((V8Object) querypropsV8Obj);
        try {
            // The application is resolved from the query's own application name, not from this
            // module's applicationId.
            return AppContext.getInstance().getCloudService().getHandler().countItems(AppContext.getInstance().resolveAppId(query.getApplicationName()), query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which is printed; scripts then receive null instead of
        // a count.
        return null;
    }

    /**
     * Returns the Business Objects matching the given parameters; if columns are set, only those
     * columns are returned.
     *
     * @param querypropsV8Obj the query properties as a V8 object
     */
    @SuppressWarnings("unused")
    public Object queryBOs(Object querypropsV8Obj) {
        // The conversion sits outside the try block, so any error it raises propagates to the
        // script instead of becoming a null result.
        SelectQuery query = V8DomainObjectUtils.convertV8Object2BOQuery((V8Object) querypropsV8Obj);
        try {
            ProjectManager projectManager = AppContext.getInstance().getCloudService().getHandler();

            // A query that names columns is run against this module's applicationId and returns an
            // object keyed by entry id; without columns, the application is resolved from the
            // query and a single flat map is returned.
            if (query != null && query.getColumns() != null) {
                // Special case: execute a special select query
                if (!query.hasJoins()) {
                    final Map<String, Map<String, Object>> results = projectManager.getDetailsMap(applicationId, query);
                    final V8Object result = new V8Object(v8);
                    // For each id, the inner map becomes a nested V8 object under that id, e.g.
                    // {"7": {...}, "9": {...}}.
                    for (final Map.Entry<String, Map<String, Object>> idEntry : results.entrySet()) {
                        final V8Value value = V8Utils.map2V8Object(v8, idEntry.getValue());
                        result.add(idEntry.getKey(), value);
                        // The local handle is released after adding because the parent object
                        // keeps its own reference; skipping this would leak one handle per result
                        // entry.
                        value.release();
                    }
                    return result;
                } else {
                    // The branch with joins differs only in calling getDetails; the conversion
                    // into an id-keyed object is identical.
                    final Map<String, Map<String, Object>> results = projectManager.getDetails(applicationId, query);
                    final V8Object result = new V8Object(v8);
                    for (final Map.Entry<String, Map<String, Object>> idEntry : results.entrySet()) {
                        final V8Value value = V8Utils.map2V8Object(v8, idEntry.getValue());
                        result.add(idEntry.getKey(), value);
                        value.release();
                    }
                    return result;
                }
            } else {
                // This branch is also reached when the conversion returned null; the call on query
                // then throws and is caught below, yielding null.
                final Integer viewId = AppContext.getInstance().resolveAppId(query.getApplicationName());
                if (!query.hasJoins()) {
                    final Map<String, Object> attributes = projectManager.getAttributes(viewId, query);
                    // Each attribute is added according to its type, so primitive values are kept
                    // as well as objects.
                    return V8Utils.map2V8Object(v8, attributes);
                } else {
                    final Map<String, Object> information = projectManager.getInfo(viewId, query);
                    return V8Utils.map2V8Object(v8, information);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts a Business Object into a Pool.
     *
     * @param poolname           the name of the destination pool
     * @param pooltype           the thing id
     * @param thingname          the key for the Business Object
     * @param serializableObject the object representing the business object
     */
    @SuppressWarnings("unused")
    public void insertBO(String poolname, Integer pooltype, String thingname, Object serializableObject) {
        Log.d(TAG, "insertBO(poolname=" + poolname + ", thingId=" + pooltype + ", key=" + thingname + ")");
        try {
            // Uses this module's applicationId and the serialized form of the script object;
            // failures are printed and not reported back to the script.
            AppContext.getInstance().getCloudService().getHandler().uploadData(applicationId, poolname, pooltype, thingname, V8Utils.serialize(serializableObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries a Business Object by the given parameters.
     *
     * @param poolname           target of the selection
     * @param pooltype           type of pool to select from, {@code null} is treated as 0
     * @return the found Business Object, or {@code null} on error
     */
    @SuppressWarnings("unused")
    public Object queryBO(String poolname, Integer pooltype, String property,String[] properties,String like) {
        // A missing pooltype becomes 0, and like is passed as the first constructor argument;
        // every remaining query option is left null.
        final SelectQuery query = new SelectQuery(like, poolname, pooltype != null ? pooltype : 0, property, null, properties,
                null, null, null, null, null, null, null, null);
        Log.d(TAG, "queryBO(boQuery=" + query + ")");
        try {
            ProjectManager projectManager = AppContext.getInstance().getCloudService().getHandler();
            final Integer viewId = AppContext.getInstance().resolveAppId(query.getApplicationName());
            // When the query reports columns, a metadata map is returned as a V8 object; otherwise
            // a single value is fetched and converted, which may yield a primitive or nothing.
            if (query.getColumns() != null) {
                final Map<String, Object> resultObject = projectManager.getMetadata(viewId, query);
                return V8Utils.map2V8Object(v8, resultObject);
            }
            final Object resultObject = projectManager.getValue(viewId, query);
            return V8Utils.nativeObject2OptV8Object(v8, resultObject);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    public Object getGlobalContextData(String key) {
        try {
            // Global data is looked up by key alone, with no application, bundle or module part.
            final SerializedValue applicationContextData = AppContext.getInstance().getCloudService().getUsers().getGroup(key);
            // A stored value is deserialized into a new V8 value; a missing entry gives null to
            // the script.
            return (applicationContextData != null) ? V8Utils.deserialize2V8Object(v8, applicationContextData.getValue())
                    : null;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void setGlobalContextData(String key, Object contextData) {
        try {
            // The script value is converted to a native object before storing, so the matching get
            // returns a fresh deserialized copy rather than the same V8 object.
            AppContext.getInstance().getCloudService().getUsers().setGlobal(key, V8Utils.optV8Object2NativeObject(contextData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void deleteGlobalContextData(String key) {
        try {
            AppContext.getInstance().getCloudService().getUsers().deleteGroup(key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public Object getApplicationContextData(String key) {
        try {
            // Application-scope data is keyed by this module's applicationId plus the key.
            final SerializedValue applicationContextData = AppContext.getInstance().getCloudService().getUsers().getAccount(applicationId, key);
            return (applicationContextData != null) ? V8Utils.deserialize2V8Object(v8, applicationContextData.getValue())
                    : null;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void setApplicationContextData(String key, Object contextData) {
        try {
            AppContext.getInstance().getCloudService().getUsers().setValue(applicationId, key, V8Utils.optV8Object2NativeObject(contextData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void deleteApplicationContextData(String key) {
        try {
            // Deletes the application-scope entry for the key under this module's applicationId.
            AppContext.getInstance().getCloudService().getUsers().logout(applicationId, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public Object getBundleContextData(String key) {
        try {
            // Bundle-scope data adds bundlename to the application key, so modules created with
            // different bundle names do not share entries.
            final SerializedValue bundleContextData = AppContext.getInstance().getCloudService().getUsers().getUser(applicationId, bundlename, key);
            return (bundleContextData != null) ? V8Utils.deserialize2V8Object(v8, bundleContextData.getValue()) : null;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void setBundleContextData(String key, Object contextData) {
        try {
            Log.d(TAG, "setBundleContextDataV8(key= " + key + ", contextData= " + contextData + ")");
            AppContext.getInstance().getCloudService().getUsers().setProperty(applicationId, bundlename, key, V8Utils.optV8Object2NativeObject(contextData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void deleteBundleContextData(String key) {
        try {
            AppContext.getInstance().getCloudService().getUsers().resetUser(applicationId, bundlename, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public Object getModuleContextData(String key) {
        // the result of this check is not used
        StringUtils.isEmpty(modulename);
        try {
            // Module scope is the narrowest, using applicationId, bundlename and modulename
            // together with the key.
            SerializedValue moduleContextData = AppContext.getInstance().getCloudService().getUsers().getSession(applicationId, bundlename, modulename, key);
            return (moduleContextData != null) ? V8Utils.deserialize2V8Object(v8, moduleContextData.getValue()) : null;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void setModuleContextData(String key, Object contextData) {
        // the result of this check is not used
        StringUtils.isEmpty(modulename);
        try {
            AppContext.getInstance().getCloudService().getUsers().setUserProperty(applicationId, bundlename, modulename, key, V8Utils.optV8Object2NativeObject(contextData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void deleteModuleContextData(String key) {
        // the result of this check is not used
        StringUtils.isEmpty(modulename);
        try {
            AppContext.getInstance().getCloudService().getUsers().removeUser(applicationId, bundlename, modulename, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an entry to a queue.
     *
     * @param poolname            destination of the queue entry
     * @param pooltype            the type of the pool to write to
     * @param thingname           identifier to which the entry shall be linked
     * @param patharg             path argument for the queue entry
     * @param geoJSONGeometryList the object to serialize into the entry
     * @param queuename           the name of the queue to write to
     * @throws ClientException if the entry could not be written
     */
    @SuppressWarnings("unused")
    public void writeQueueEntry(String poolname, Integer pooltype, String thingname, String patharg, Object geoJSONGeometryList, String queuename) throws ClientException {
        // The client is fetched outside the try block, so a failure here is thrown unwrapped.
        final ServiceClient dataManagerClient = AppContext.getInstance().getCloudService();
        try {
            // Writes go through the storage client rather than the handler used by the query
            // methods; the trailing true is passed unchanged to insertRecordDetail.
            dataManagerClient.getStorage().insertRecordDetail(applicationId, poolname, queuename, pooltype, thingname, patharg, V8Utils.optV8Object2NativeObject(geoJSONGeometryList), true);
        } catch (Exception e) {
            // Any failure is rethrown as a ClientException with the queue-upload error code and
            // the original localized message, so unlike the other methods this one reports errors
            // to the caller.
            throw new ClientException(ClientExceptionCode.DataManagerApiInsertOrUpdateQueueUploadEntryError,
                    e.getLocalizedMessage(), LogTags.of("V8"), null);
        }
    }

    @Override
    public void release() {
        // Frees only the object created in init; the runtime itself is not released here.
        V8Utils.releaseV8Object(dataManagerV8Object);
    }
}
