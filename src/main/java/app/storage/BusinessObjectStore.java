package app.storage;

import app.config.BusinessIndex;
import app.config.ClearScope;
import app.config.ComponentRef;
import app.config.ComponentScope;
import app.config.CountQuery;
import app.config.KeyQuery;
import app.config.LogTarget;
import app.config.NamedField;
import app.config.SelectQuery;
import app.config.StepInfo;
import app.config.SyncMapper;
import app.config.ValueType;
import app.config.VersionInfo;
import app.codec.Base64Utils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.TableUtils;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import dataaccess.ProjectManager;
import db.schema.BusinessObjectEntrySchema;
import sql.SqlUtils;
import app.host.AppContext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.SneakyThrows;

/**
 * This class encapsulates all access to the BusinessObjects database.
 *
 */
public class BusinessObjectStore implements ProjectManager {
    private final List<String> logTags = LogTags.of("Dataaccess", "BusinessObjectDB");
    private final String tag = BusinessObjectStore.class.getSimpleName();

    /**
     * Reference to database that contain standard BOPools
     */
    private SQLiteDatabase standardDb;

    /**
     * Reference to database that contain masterdata BOPools
     */
    private SQLiteDatabase masterDataDb;

    /**
     * Application context providing the application ids and configuration.
     */
    private AppContext appContext;

    /**
     * In-memory collection of PoolIds by PoolName per ApplicationId
     */
    private final Map<Integer, Map<String,Integer>> poolIdsByName;

    /**
     * In-memory collection of PoolName and PoolId
     */
    private final Map<Integer, String> poolNames;

    /**
     * In-Memory collection of pool types and PoolId
     */
    private final Map<Integer, ComponentScope> poolTypes;

    /**
     * In-memory collection of ApplicationIds and PoolId
     */
    private final Map<Integer, Integer> applicationIds;

    /**
     * In-memory collection of Groups and GroupId
     */
    private final Map<Integer, Map<String, Integer>> groupIdsByName;

    /**
     * In-memory collection of NamedFields for Pools
     */
    private final Map<Integer, List<NamedField>> namedFieldCache;

    /**
     * Instantiates a new BusinessObjects database.
     * @param business   database containing the standard pools
     * @param manager    database containing the masterdata pools
     * @param appContext application context
     * @throws ClientException
     */
    public BusinessObjectStore(SQLiteDatabase business, SQLiteDatabase manager, AppContext appContext) throws ClientException {

        this.standardDb = business;
        this.masterDataDb = manager;
        this.appContext = appContext;
        poolIdsByName = new HashMap<>();
        poolNames = new HashMap<>();
        poolTypes = new HashMap<>();
        applicationIds = new HashMap<>();
        groupIdsByName = new HashMap<>();
        namedFieldCache = new HashMap<>();

        // Migration must run before the CREATE IF NOT EXISTS statements. It checks the legacy
        // layout of tables that the creation step would otherwise leave untouched.
        migrateLegacyTables();
        ensureMetadataTables();
    }

    /**
     * Creates the necessary Pool metadata tables if they do not exist yet.
     * This does not remove or modify existing rows.
     *
     * @param poolType  poolType of the tables in database
     * @throws ClientException
     */
    private void createPoolMetadataTables(ComponentScope poolType) throws ClientException {
        try {
            SQLiteDatabase db = databaseForType(poolType);
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectNamedField (" +
                    "poolId INTEGER NOT NULL, " +
                    "applicationId INTEGER NOT NULL, " +
                    "data BLOB NOT NULL, " +
                    "PRIMARY KEY (poolId, applicationId)" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectPool (" +
                    "poolId INTEGER NOT NULL, " +
                    "poolName TEXT NOT NULL, " +
                    "applicationId INTEGER NOT NULL, " +
                    "PRIMARY KEY (poolId, applicationId)" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectGroup (" +
                    "poolId INTEGER NOT NULL, " +
                    "groupId INTEGER NOT NULL, " +
                    "groupName TEXT NOT NULL, " +
                    "applicationId INTEGER NOT NULL, " +
                    "PRIMARY KEY (poolId, groupId, applicationId)" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectSyncTimestamp (" +
                    "poolId INTEGER NOT NULL, " +
                    "groupId INTEGER NOT NULL, " +
                    "thingIdAck INTEGER NOT NULL, " +
                    "syncTimestamp INTEGER NOT NULL, " +
                    "PRIMARY KEY (poolId, groupId, thingIdAck)" +
                    ");");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "createPoolMetadataTablesIfNotExistsForPoolType(poolType=" +
                            poolType.name() + ") failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Creates the pool entries table.
     * @param applicationId  application to which the Pool belongs to
     * @param poolId          Name of pool
     * @param poolType        Type of pool
     * @param fields           NamedFields to be stored in pool table
     * @param indexes          Indexes that allows efficient search over entries
     * @throws ClientException
     */
    private void createPoolTable(Integer applicationId, Integer poolId, ComponentScope poolType,
                                Map<Short, NamedField> fields, List<BusinessIndex> indexes) throws ClientException {
        String name = "createPoolTableAndIndexes";
        String opDescription = describeOperation(name, applicationId, poolId, null, poolType);
        OpsLogger.debug(logTags, opDescription, LogTarget.CONSOLE_ONLY,this.getClass());
        try {
            List<NamedField> named = this.toFieldList(fields);

            OpsLogger.debug(LogTags.of("Dataaccess", "BusinessObjectDB"), "create BO Table: " +
                    BusinessObjectEntrySchema.createTableSql(applicationId, poolId, named), LogTarget.CONSOLE_ONLY,this.getClass());

            SQLiteDatabase db = databaseForType(poolType);
            db.execSQL(BusinessObjectEntrySchema.createTableSql(
                    applicationId, poolId, named));


            if(indexes != null) {

                for (BusinessIndex index : indexes) {
                    db.execSQL(BusinessObjectEntrySchema.createIndexSql(
                            applicationId, poolId, fields, index));
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    opDescription + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Removes all content from the Pool metadata tables in the database.
     * The Pool tables themselves are not dropped.
     *
     * @param poolType  poolType of pool
     * @throws ClientException
     */
    private void clearPoolMetadataTables(ComponentScope poolType) throws ClientException {
        try {
            SQLiteDatabase db = databaseForType(poolType);
            db.execSQL("DELETE FROM BusinessObjectNamedField;");
            db.execSQL("DELETE FROM BusinessObjectPool;");
            db.execSQL("DELETE FROM BusinessObjectGroup;");
            db.execSQL("DELETE FROM BusinessObjectSyncTimestamp;");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deleteFromPoolMetadataTablesForPoolType(poolType=" +
                            poolType.name() + ") failed. " +
                            e.getMessage(), logTags, e);
        }
    }

    /**
     * Delete pool group entries from the database given an application and a pool.
     * This does not remove the Pool table.
     *
     * @param applicationId  applicationId  that owns the objects to be deleted.
     * @param poolId          poolId that owns the objects to be deleted.
     * @throws ClientException
     */
    private void deleteGroupsForPool(Integer applicationId, Integer poolId) throws ClientException {
        String name = "deleteGroupsAllForPool";
        String opDescription = describeOperation(name, applicationId, poolId, null, null);

        OpsLogger.debug(logTags, opDescription,  LogTarget.CONSOLE_ONLY, this.getClass());
        try {
            databaseForPool(poolId).delete("BusinessObjectGroup",
                "applicationId = ? AND poolId = ?",
                new String[]{String.valueOf(applicationId), String.valueOf(poolId)});

            groupIdsByName.remove(poolId);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    opDescription + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Removes all pool named fields for a pool given an applicationId and a poolId
     *
     * @param applicationId application identity
     * @param poolId pool identity
     * @throws ClientException
     */
    private void deleteNamedFieldsForPool(Integer applicationId, Integer poolId) throws ClientException {
        String name = "deletePoolNamedFields";
        String opDescription = describeOperation(name, applicationId, poolId, null, null);
        OpsLogger.debug(logTags, opDescription, LogTarget.CONSOLE_ONLY, this.getClass());
        try {
            databaseForPool(poolId).delete("BusinessObjectNamedField", "applicationId = ? AND poolId = ?",
                    new String[] { String.valueOf(applicationId), String.valueOf(poolId) });
            this.namedFieldCache.remove(poolId);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    opDescription + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Removes all Pool sync timestamps for standard Pool and master data pool using pool identity
     *
     * @param poolId pool identifier
     * @param groupId group identifier
     * @throws ClientException
     */
    private void deleteSyncTimestampsForPool (Integer poolId,Integer groupId) throws ClientException{
        // The pool type may be unknown or changed, so both databases are cleared.
        deleteSyncTimestampsByPoolType(ComponentScope.STANDARD,poolId,groupId);
        deleteSyncTimestampsByPoolType(ComponentScope.MASTERDATA,poolId,groupId);
    }

    /**
     *
     * Deletes sync timestamps from database.
     *
     * @param poolType Type of pool to delete timestamp
     *
     * @param poolId Identifier of the BOPool
     *
     * @param groupId Identifier of pool group, or null for all groups
     *
     * @throws ClientException
     */
    private void deleteSyncTimestampsByPoolType(ComponentScope poolType, Integer poolId,
                                               Integer groupId) throws ClientException {
        String name = "deletePoolSyncTimestampsByPoolType";
        String opDescription = name + "(poolId=" + poolId + ", groupId=" + groupId + ", poolType="
                + poolType.name() + ")";
        OpsLogger.debug(logTags, opDescription, LogTarget.CONSOLE_ONLY,this.getClass());
        try {
            SQLiteDatabase db = this.databaseForType(poolType);
            StringBuilder selection = new StringBuilder();
            selection.append("poolId = " + poolId);

            // A null groupId removes the timestamps of every group of the pool.
            if(groupId != null) {
                selection.append(" AND groupId = "+ groupId);
            }
            db.delete("BusinessObjectSyncTimestamp", selection.toString(), null);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    opDescription + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     *  Delete a list of Pools from database
     * @param removeTable True if the corresponding Pool table and metadata should be dropped.
     * @param pools list of pool refs to be removed
     * @throws ClientException
     */
    private void deletePools(List<ComponentRef> pools, boolean removeTable) throws ClientException{

        if(pools != null && !pools.isEmpty())
        {
            for (ComponentRef pool : pools) {
                this.setActive(pool.getThingId(), removeTable);
            }
        }
    }

    /**
     * Deserializes the metadata for a Pool table.
     * Pool table is created with Named Fields (table columns).
     *
     * @param namedFieldsBlob  The serialized version of the Pool Named Fields.
     * @return                  List of Named Fields deserialised for Pool
     */
    private List<NamedField> deserializeNamedFields(byte[] namedFieldsBlob) {

        List<byte[]> namedFieldsSerialized = (List<byte[]>) ValueCodec.deserialize(namedFieldsBlob);

        List<NamedField> namedFields = new ArrayList<NamedField>();

        for (byte[] namedFieldSerialized : namedFieldsSerialized) {
            NamedField namedField = new NamedField(namedFieldSerialized);
            namedFields.add(namedField);
        }

        return namedFields;
    }

    /**
     * Remove the metadata of a pool and drop its entries table
     * @param db database that contains the pool entries
     * @param poolId the identification of the pool
     * @param physicalFqn the table name of the pool
     */
    private void dropPoolTables(SQLiteDatabase db, Integer poolId, String physicalFqn) {
        // Metadata rows are removed before the drop, so that they go even when the table is
        // already gone.
        db.execSQL("DELETE FROM BusinessObjectPool WHERE poolId = " + poolId );

        db.execSQL("DELETE FROM BusinessObjectNamedField WHERE poolId = " + poolId);

        db.execSQL("DELETE FROM BusinessObjectGroup WHERE poolId = " + poolId);

        db.execSQL("DELETE FROM BusinessObjectSyncTimestamp WHERE poolId = "+ poolId);
        try {
            db.execSQL("DROP TABLE " + SqlUtils.quoteIdentifier(physicalFqn));

        }catch(SQLException ignore) {}
    }

    /**
     * Migrates tables of older schemas to the current schema.
     *
     * @throws ClientException
     */
    private void migrateLegacyTables () throws ClientException {
        //This will drop poolname column from BusinessObjectGroup
        if (SqlUtils.hasColumns(this.standardDb, "BusinessObjectGroup", new String[] { "poolName" })) {
            // The legacy group rows are saved before the table is dropped and recreated without
            // poolName, and then written back.
            List<VersionInfo> groupList = this.readLegacyGroups(this.standardDb);
            SqlUtils.dropTable(this.standardDb, "BusinessObjectGroup");
            this.standardDb.execSQL(
                    "CREATE TABLE IF NOT EXISTS BusinessObjectGroup (poolId INTEGER NOT NULL, " +
                            "groupId INTEGER NOT NULL, groupName TEXT NOT NULL, " +
                            "applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, applicationId));");
            //Add List back to Database
            for (VersionInfo group : groupList) {
                // The VersionInfo fields carry the group row: major is poolId, minor is groupId,
                // tag is groupName, patch is applicationId. readLegacyGroups must fill them in
                // this way.
                restoreLegacyGroup(this.standardDb, group.getMajor(), group.getMinor(), group.getTag(), group.getPatch());
            }
        }
        //This will drop poolname column from BusinessObjectGroup
        if (SqlUtils.hasColumns(this.masterDataDb, "BusinessObjectGroup", new String[] { "poolName" })) {
            List<VersionInfo> groupList = this.readLegacyGroups(this.masterDataDb);
            SqlUtils.dropTable(this.masterDataDb, "BusinessObjectGroup");
            this.masterDataDb.execSQL(
                    "CREATE TABLE IF NOT EXISTS BusinessObjectGroup (poolId INTEGER NOT NULL, " +
                            "groupId INTEGER NOT NULL, groupName TEXT NOT NULL, " +
                            "applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, applicationId));");
            //Add List back to Database
            for (VersionInfo group : groupList) {
                restoreLegacyGroup(this.masterDataDb, group.getMajor(), group.getMinor(), group.getTag(), group.getPatch());
            }
        }

        if (SqlUtils.tableExists(this.standardDb, "BusinessObjectEntryTable")) {
            SqlUtils.dropTable(this.standardDb, "BusinessObjectEntryTable");
        }

        List<String> boPools = SqlUtils.listTablesWithPrefix(this.standardDb, "BusinessObjectEntry#");

        if (boPools != null && boPools.size() > 0) {
            // Only the first pool table is inspected. All BusinessObjectEntry# tables are assumed
            // to share the same schema, so they either all get the column or none do.
            if (!SqlUtils.hasColumns(this.standardDb, boPools.get(0), new String[] { SqlUtils.quoteIdentifier("#immutable") })) {
                for (String poolTableFqn : boPools) {
                    // Existing rows get 0 in the new column, the default passed here.
                    SqlUtils.addColumn(
                            this.standardDb,
                            SqlUtils.quoteIdentifier(poolTableFqn),
                            SqlUtils.quoteIdentifier("#immutable"),
                            ValueType.INT,
                            true,
                            0);
                }
            }
        }

        // Add the #lastChange column to the BusinessObjectEntry tables
        if (boPools != null && boPools.size() > 0) {
            if (!SqlUtils.hasColumns(this.standardDb, boPools.get(0), new String[] { SqlUtils.quoteIdentifier("#lastChange") })) {
                for (String poolTableFqn : boPools) {
                    SqlUtils.addColumn(
                            this.standardDb,
                            SqlUtils.quoteIdentifier(poolTableFqn),
                            SqlUtils.quoteIdentifier("#lastChange"),
                            ValueType.INT,
                            true,
                            0);
                }
            }
        }

    }

    /**
     *Builds the description of an operation for the data access log.
     *
     * @param name       operation to describe.
     * @param applicationId  applicationId  identification string
     * @param poolId          poolId object identification string
     * @param key            key for pool entry
     * @param poolType        type of pool.
     * @return               String containing the operation and its parameters
     *
     */
    protected String describeOperation(String name, Integer applicationId, Integer poolId,
                                       String key, ComponentScope poolType) {
        StringBuilder description = new StringBuilder();

        if (name != null) {
            description.append(name);
        }

        description.append("(");

        // When applicationId is null, the text starts with ", " inside the parentheses, for
        // example "op(, poolId=4)".
        if (applicationId != null) {
            description.append("applicationId=");
            description.append(applicationId);
        }

        if (poolId != null) {
            description.append(", poolId=");
            description.append(poolId);
        }

        if (key != null) {
            description.append(", key=");
            description.append(key);
        }

        if (poolType != null) {
            description.append(", poolType=");
            description.append(poolType.name());
        }

        description.append(")");

        return description.toString();
    }

    /**
     *Fetch all pool sync timestamps of a pool type and add them to the given collection
     * @param poolType pool poolType
     * @param applicationPoolTimestamps the collection of timestamps
     * @throws ClientException
     */
    private void collectSyncTimestamps(ComponentScope poolType,
                                      Map<Integer, Map<Integer, Map<Integer, Long>>> applicationPoolTimestamps)
            throws ClientException
    {
        List<StepInfo> poolInfoList = this.readSyncTimestamps(poolType);

        for (StepInfo poolInfo : poolInfoList) {
            TableUtils.putNested(applicationPoolTimestamps, poolInfo.getSequence(),
                    poolInfo.getPriority(), poolInfo.getStepId(), poolInfo.getTimestamp());
        }
    }

    /**
     * Fetch all pools
     * @param poolType ComponentScope for pool
     * @param applicationId ApplicationId or null for all applications;
     * @param items List of pool to which application pools will be added
     * @throws ClientException Exception for database errors or item validation errors
     */
    private void addPoolsForType(ComponentScope poolType, Integer applicationId, List<ComponentRef> items)
            throws ClientException {
        String name = "getAndAddPoolsForPoolType";
        String description = name + "(applicationId=" + applicationId + ", poolType=" + poolType.name() + ")";
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY,  this.getClass());
        Cursor cursor = null;
        try {
            cursor = databaseForType(poolType).query("BusinessObjectPool",
                    new String[] { "poolId", "poolName" },
                    (applicationId != null ? "applicationId = " + applicationId : null),
                    null, null, null, null);

            while (cursor.moveToNext()) {
                Integer poolId = cursor.getInt(0);
                String poolName = cursor.getString(1);
                Integer createdAppId = resolveApplicationId(poolId);

                // Pools that have no resolvable application, or whose application has no
                // configured name, are left out of the list.
                if (createdAppId != null) {
                    String appName = this.appContext.getCloudService().getProjects().getName(createdAppId);

                    if(appName != null) {
                        ComponentRef item = new ComponentRef(createdAppId, appName, poolId, poolName, poolType);
                        items.add(item);
                        // The type is passed as null so that an already cached type is not
                        // overwritten.
                        cachePoolInfo(createdAppId, poolName, poolId, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gets Application from Pool Identity
     * @param poolId Pool identity from which application id is searched for
     * @return Application Identity as a Integer object, null if not found
     * @throws ClientException Exception for validation errors or database errors
     */
    private Integer resolveApplicationId (Integer poolId) throws ClientException {
        // Lookup order is cache, then the standard database, then the masterdata database.
        // countMembers caches a hit.
        Integer applicationId = this.cachedApplicationId(poolId);

        if (applicationId == null) {
            applicationId = this.countMembers(ComponentScope.STANDARD, poolId);
        }

        if (applicationId == null) {
            applicationId = this.countMembers(ComponentScope.MASTERDATA, poolId);
        }

        return applicationId;
    }

    /**
     * Gets the cached application id of a pool
     * @param poolId pool identity
     * @return Id of the application that owns the pool
     */
    private Integer cachedApplicationId(Integer poolId) {
        return this.applicationIds.get(poolId);
    }

    /**
     * Read all rows of the legacy BusinessObjectGroup table for migration
     * @param db database to read group from
     * @return List of groups from database
     */
    private List<VersionInfo> readLegacyGroups(SQLiteDatabase db) throws ClientException {
        String name = "getBOGroups";
        String tag = "BusinessObjectGroup";
        Cursor cursor = null;
        List<VersionInfo> list = null;
        try {
            cursor = db.query(tag, null, "", null, null, null, null);
            list = new ArrayList<VersionInfo>();

            while(cursor.moveToNext()) {
                // Legacy column positions are mapped as follows: column 1 goes to major (poolId),
                // column 0 to minor (groupId), column 2 to tag (name), column 3 to patch
                // (applicationId).
                VersionInfo item = new VersionInfo(cursor.getInt(1), cursor.getInt(0),
                        cursor.getString(2), cursor.getInt(3));

                list.add(item);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    name + " failed." +
                            OpsLogger.describeException(e), LogTags.of("Dataaccess", "BusinessObjectGroup"), e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     *Return a general Pools database based on Pool identity
     * @param poolId Pool identity used to identify database object
     * @return Database
     * @throws ClientException Exception for validation error or database errors
     */
    private SQLiteDatabase databaseForPool(Integer poolId) throws ClientException {
        return databaseForType(this.getProject(poolId));
    }

    /**
     *Returns a pool database based on Pool poolType
     * @param poolType Type of Pool
     * @return Pool Database
     * @throws ClientException Exception for validation error
     */
    private SQLiteDatabase databaseForType(ComponentScope poolType) throws ClientException {
        // A null type, or any type other than these two, throws. Callers that pass an unresolved
        // pool type fail here.
        SQLiteDatabase db;

        if (poolType != null && poolType == ComponentScope.STANDARD) {
            db = this.standardDb;
        } else if (poolType != null && poolType == ComponentScope.MASTERDATA){
            db = this.masterDataDb;
        } else {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "Could not resolve database type for BOPoolType=null", logTags, null);
        }

        return db;
    }

    private Map<List<ByteBuffer>, String> buildFieldKeyMap(List<NamedField> namedFields) {
        Map<List<ByteBuffer>, String> fieldKeyMap = new HashMap<List<ByteBuffer>, String>();

        for (NamedField namedField : namedFields) {
            List<ByteBuffer> entryKey = SyncMapper.toByteBuffers(namedField.getValues());
            fieldKeyMap.put(entryKey, namedField.getName());
        }

        return fieldKeyMap;
    }


    /**
     * Extracts a mapped value from a Cursor.
     *
     * @param cursor             Cursor to use to extract the value
     * @param index              Index of value in Cursor result row
     * @param dataType           Type of value to extract
     * @param fieldName          Name of field to extract (for error message only)
     * @return                   The value as extracted from current Cursor row
     * @throws ClientException   if input validation failed or SQLite operation error
     */
    private Object readColumnValue(Cursor cursor, int index, ValueType dataType, String fieldName) throws ClientException {
        Object value;

        // A null type throws rather than guessing a conversion. SQL NULL is checked before the
        // switch, so every type maps NULL to null.
        if (cursor == null || dataType == null) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "Mismatch between data type and object type in result of queryBOs (columnName="
                            + fieldName +
                            ")", logTags, null);
        } else if (cursor.isNull(index)){
            value = null;
        } else switch (dataType) {
            case BLOB_BASE64:
                // Blobs of this type are returned as Base64 text. putTypedValue accepts either
                // that text or raw bytes.
                value = Base64Utils.encodeBase64(ByteBuffer.wrap(cursor.getBlob(index)));
                break;

            case ANY:
                value = cursor.getBlob(index);
                break;

            case STRING:
                value = cursor.getString(index);
                break;

            case INT:
                value = cursor.getInt(index);
                break;

            case FLOAT:
                value = cursor.getDouble(index);
                break;

            case BOOLEAN:
                value = SqlUtils.toBoolean(cursor.getInt(index));
                break;

            default:
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                        "Mismatch between data type and object type in result of queryBOs (columnName="
                                + fieldName +
                                ")", logTags, null);
        }
        return value;
    }

    /**
     * Load the named fields of a pool from the database into memory.
     * <p>
     * If there is already a cached copy in memory, this is returned.
     *
     * @param applicationId     applicationId object identifier.
     * @param poolId             Pool object Id
     * @return                    List of NamedFields for Pool
     * @throws ClientException    if input validation failed or SQLite operation error
     */
    private List<NamedField> getNamedFields(Integer applicationId, Integer poolId)
            throws ClientException {
        // The cache is keyed by poolId only. The applicationId is used just for the database query
        // on a miss.
        List<NamedField> namedFields = this.cachedNamedFields(poolId);

        if (namedFields != null) {
            return namedFields;
        }

        String name = "getNamedFields";
        String description = describeOperation(name, applicationId, poolId, null, null);
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY, this.getClass());
        Cursor cursor = null;

        try {
            cursor = this.databaseForPool(poolId).query("BusinessObjectNamedField",
                    new String[] { "data" }, "applicationId = ? AND poolId = ?",
                    new String[] { String.valueOf(applicationId), String.valueOf(poolId) },
                    null, null, null);

            namedFields = new ArrayList<NamedField>();

            // When no metadata row exists, an empty list is cached, so later calls return the
            // empty list without querying again.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                namedFields = this.deserializeNamedFields(data);
            }

            this.cacheNamedFields(poolId, namedFields);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return namedFields;
    }

    /**
     * Returns the cached named fields of a pool
     * @param poolId pool identity
     * @return list of named field
     */
    private List<NamedField> cachedNamedFields(Integer poolId) {

        return this.namedFieldCache.get(poolId);
    }

    /**
     *
     * Find Pool with corresponding pool type, app identity and poolname on database
     * @param poolType the type of pool
     * @param applicationId the application identifier
     * @param poolName name of pool
     * @return Identity of pool
     * @throws ClientException Exception for database errors
     */
    private Integer findPoolIdByName(ComponentScope poolType, Integer applicationId, String poolName)
            throws ClientException {
        String name = "getPoolIdByPoolType";
        String description = name + "(applicationId=" + applicationId + ", poolname=" + poolName
                + ", poolType=" + poolType.name() + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY,this.getClass());

        Cursor cursor = null;
        Integer poolId = null;
        try {
            cursor = databaseForType(poolType).query("BusinessObjectPool",
                    new String[] { "poolId" }, "applicationId = ? AND poolName = ?",
                    new String[] {String.valueOf(applicationId), poolName}, null, null, null);

            if (cursor.moveToFirst()) {
                poolId = cursor.getInt(0);
                cachePoolInfo(applicationId, poolName, poolId, poolType);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return poolId;
    }

    /**
     * Returns the cached PoolId for a PoolName of an application
     * @param applicationId  app id where pool was created
     * @param poolName name of the Pool
     * @return PoolId from collection using PoolName
     */
    private Integer cachedPoolIdByName(Integer applicationId, String poolName) {

        if (poolIdsByName.containsKey(applicationId)) {
            return poolIdsByName.get(applicationId).get(poolName);
        }

        return null;
    }

    /**
     * Returns the cached pool name of a pool
     * @param poolId pool identity
     * @return Pool name from collection using PoolId
     */
    private String cachedPoolName(Integer poolId) {

        return this.poolNames.get(poolId);
    }

    /**
     * Return the cached poolType of a pool
     * @param poolId pool identity
     * @return poolType of pool
     */
    private ComponentScope cachedPoolType(Integer poolId) {

        return this.poolTypes.get(poolId);
    }

    /**
     * Fetch all sync timestamps from the database of the given pool type
     * @param poolType the type of pool
     * @return list of sync timestamps
     * @throws ClientException Exception for database errors
     */
    private List<StepInfo> readSyncTimestamps(ComponentScope poolType) throws ClientException {
        String name = "getSyncTimestampsForPoolType";
        String description = name;
        Cursor cursor = null;
        List<StepInfo> resultList = new ArrayList<>();

        try {
            cursor = this.databaseForType(poolType).query("BusinessObjectSyncTimestamp",
                    null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer poolId = cursor.getInt(0);
                Integer groupId = cursor.getInt(1);
                Integer thingIdAck = cursor.getInt(2);
                Long timeStamp = cursor.getLong(3);
                StepInfo tsInfo = new StepInfo(poolId, groupId, thingIdAck, timeStamp);

                resultList.add(tsInfo);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Read table names with prefix BusinessObjectEntry#
     * @param sqlSelect sqlSelect which is built from query.
     * @return List of table names.
     */
    private List<String> extractTableNames (String sqlSelect) {
        String[] tokens = sqlSelect.split("\"");
        List<String> tableNames = new ArrayList<String>();

        for (String token : tokens) {
            // The split is on double quotes, so only quoted table names are found. Each table
            // appears once, in order of first appearance.
            if (token.startsWith("BusinessObjectEntry#") && !tableNames.contains(token)) {
                tableNames.add(token);
            }
        }

        return tableNames;
    }

    /**
     * Constructs the table clause of a join query.
     * @param applicationId Application identifier
     * @param boQuery Query object used to fetch details.
     * @param poolList List of Pools
     * @throws ClientException Exception for invalid query
     * @return Join query
     */
    private String buildJoinFromClause(Integer applicationId, SelectQuery boQuery, List<ComponentRef> poolList)
            throws ClientException {
        StringBuilder join = new StringBuilder();
        // The main pool comes first in the FROM clause. Each join follows it, separated by a
        // space.
        Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
        join.append(SqlUtils
                .quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)));
        String[] queries = boQuery.getJoins();

        if (queries != null && queries.length > 0) {
            for (String boJoin : queries) {
                join.append(" ");
                join.append(this.buildJoinClause(applicationId, boJoin, poolList));
            }
        }
        return join.toString();
    }

    /**
     * Inserts or replaces the row of a pool in the BusinessObjectPool table.
     *
     * @param applicationId  The applicationId identity of the entry
     * @param poolId          The Pool identity of the entry
     * @param poolName        The name of the Pool
     * @param poolType        The poolType of Pool table from ComponentScope
     * @throws ClientException an exception that represents a failed request
     */
    private void insertOrUpdatePool(Integer applicationId, Integer poolId, String poolName, ComponentScope poolType)
            throws ClientException {
        String name = "insertOrUpdatePool";
        String description = this.describeOperation(name, applicationId, poolId, null, poolType);
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY,this.getClass());
        ContentValues pool = new ContentValues();
        try {
            pool.put("poolId", poolId);
            pool.put("poolName", poolName);
            pool.put("applicationId", applicationId);

            // REPLACE on the primary key (poolId, applicationId) overwrites the pool's name.
            this.databaseForType(poolType).replace("BusinessObjectPool", null, pool);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            pool.clear();
        }
    }

    /**
     * Set/override all groups given an application and pool.
     *
     * @param applicationId  applicationId that owns the objects
     * @param poolId          poolId that owns the objects
     * @param poolType        poolType of Pool
     * @param groups          List of groupId and groupName to be replace in database.
     * @throws ClientException  if input validation failed or SQLite operation error
     */
    private void insertOrUpdatePoolGroups2(Integer applicationId, Integer poolId, ComponentScope poolType,
                                          Map<Integer, String> groups)
            throws ClientException {
        String name = "insertOrUpdatePoolGroups";
        String description = name + "(applicationId= " + applicationId +
                ", poolId=" + poolId +
                ", poolType=" + poolType.name() +
                ", groups=" + ((groups != null) ? groups.toString() : "{}") + ")";
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY,this.getClass());

        ContentValues businessObjectGroup = new ContentValues();

        try {
            if (groups != null) {

                for (Map.Entry<Integer, String> group : groups.entrySet()) {
                    Integer groupId = group.getKey();
                    String groupName = group.getValue();
                    businessObjectGroup.put("poolId", poolId);
                    businessObjectGroup.put("groupId", groupId);
                    businessObjectGroup.put("groupName", groupName);
                    businessObjectGroup.put("applicationId", applicationId);
                    OpsLogger.debug(LogTags.of("Dataaccess", "BusinessObjectDB"),
                            "insertOrUpdateBusinessObjectGroup(groupId=" +
                            groupId + ", poolId=" + poolId + ", groupName=" +
                            groupName + ", applicationId=" + applicationId + ")", LogTarget.CONSOLE_ONLY, this.getClass());

                    this.databaseForType(poolType).replace("BusinessObjectGroup", null, businessObjectGroup);
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            businessObjectGroup.clear();
        }
    }

    /**
     * Overrides the metadata about the Pool schema that is stored for a pool.
     * <p>
     * NOTE: This method assumes that input validation of the incoming Named Fields has
     * already been completed at a higher level.
     *
     * @param applicationId         applicationId that owns the objects
     * @param poolId                 poolId that owns the objects
     * @param poolType               poolType  of Pool
     * @param namedFields            named fields as input
     * @throws ClientException       if input validation failed or SQLite operation error
     */
    private void insertOrUpdatePoolNamedFields(Integer applicationId, Integer poolId, ComponentScope poolType,
                                              SortedMap<Short, NamedField> namedFields)
            throws ClientException {
        // When the ids or the fields are null, nothing is written and the cache is left alone.
        if(applicationId != null && poolId != null && namedFields != null) {
            String name = "insertOrUpdatePoolNamedFields";
            String desc = describeOperation(name, applicationId, poolId, null, poolType);
            OpsLogger.debug(logTags, desc, LogTarget.CONSOLE_ONLY,this.getClass());

            ContentValues cv = new ContentValues();

            try {
                List<NamedField> namedList = this.toFieldList(namedFields);

                cv.put("poolId", poolId);
                cv.put("applicationId", applicationId);
                cv.put("data", this.serializeNamedFields(namedList));

                this.databaseForType(poolType).replace("BusinessObjectNamedField", null, cv);

                // The cache is updated only after the REPLACE has succeeded.
                this.cacheNamedFields(poolId, namedList);

            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                        desc + " failed. " +
                                OpsLogger.describeException(e), logTags, e);
            } finally {
                cv.clear();
            }
        }
    }

    /**
     * Read if an entry in the Pool is marked as immutable.
     *
     * @param applicationId         applicationId
     * @param boPoolName            Pool name
     * @param key                   key of entry
     * @param applicationTid        thing id of the entry, or null to match the key only
     * @return                      Flag indicating if entry is immutable
     * @throws ClientException      if input validation failed or SQLite operation error
     */
    public boolean isEntryImmutable(Integer applicationId, String boPoolName, String key,  Integer applicationTid)
            throws ClientException {
        Cursor cursor = null;
        try {
            Integer poolId = this.getCount(applicationId, boPoolName);
            SQLiteDatabase db = this.databaseForPool(poolId);
            String tableName = SqlUtils
                    .quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            String[] columns = new String[] {SqlUtils.quoteIdentifier("#immutable")};

            StringBuilder selection = new StringBuilder();
            String[] whereArgs;

            // A null thing id matches on key alone, and the first matching row decides the result.
            if(applicationTid == null) {
                selection.append(SqlUtils.quoteIdentifier("#key"))
                        .append(" = ?");
                whereArgs = new String[] { key };
            } else {
                selection.append(SqlUtils.quoteIdentifier("#key"))
                        .append(" = ? AND ")
                        .append(SqlUtils.quoteIdentifier("#thingId"))
                        .append(" = ?");
                whereArgs = new String[] { key, String.valueOf(applicationTid) };
            }

            cursor = db.query(tableName, columns, selection.toString(), whereArgs, null, null, null);
            // An entry that does not exist counts as not immutable.
            if (cursor.moveToFirst()) {
                return (cursor.getInt(0) == SqlUtils.fromBoolean(true));
            }
            else {
                return false;
            }
        } catch (Exception e) {
            String name = "isPoolEntryImmutable";
            String description = this.describeOperation(name, applicationId,
                    this.getCount(applicationId, boPoolName), key, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Check if a pool table exists in one of the databases.
     *
     * @param poolId        pool identity
     * @return              Flag indicating if the Pool table exists
     * @throws ClientException  if input validation failed or SQLite operation error
     */
    private boolean poolExists(Integer poolId) throws ClientException {
        return this.getProject(poolId) != null;
    }

    /**
     * Returns the NamedFields of a map as a list
     * @param collectedNamedFields All the NamedFields for Pool
     * @return list of named fields
     */
    private List<NamedField> toFieldList (Map<Short, NamedField> collectedNamedFields) {

        List<NamedField> namedFields = new ArrayList<NamedField>();

        if(collectedNamedFields != null){

            for(Map.Entry<Short, NamedField> field : collectedNamedFields.entrySet()){
                NamedField namedField = field.getValue();
                namedFields.add(namedField);
            }
        }

        return namedFields;
    }

    /**
     * Deletes all masterdata pools of the current user.
     *
     * @param removeData  True if the Pool table and metadata should be dropped.
     * @throws ClientException
     */
    private void clearMasterDataPools(boolean removeData) throws ClientException{
        // Get all masterdata pools for current users
        List<ComponentRef> masterdataPools = listItems(ClearScope.CURRENTUSER,false, true);
        //Delete Pools
        deletePools(masterdataPools, removeData);
        // All caches are cleared, not just those of the deleted pools, after pools have been
        // removed.
        clearCaches();
        // The metadata tables are emptied only when data is dropped. Otherwise the pool
        // definitions stay in place for the emptied tables.
        if(removeData)
            clearPoolMetadataTables(ComponentScope.MASTERDATA);
    }

    /**
     * Deletes all standard pools of the current user.
     *
     * @param removeData  True if the Pool table and metadata should be dropped.
     * @throws ClientException
     */
    private void clearStandardPools(boolean removeData) throws ClientException{
        //Get standard pool for current user
        List<ComponentRef> standardPools = this.listItems(ClearScope.CURRENTUSER, true, false);
        //Delete Pools
        deletePools(standardPools, removeData);
        clearCaches();
        if(removeData)
            clearPoolMetadataTables(ComponentScope.STANDARD);
    }

    /**
     * Replace pool names used as column qualifiers with the pool table names
     * @param applicationId Id of  Application
     * @param sqlSelect query selection
     * @param boPoolList list of Pools
     * @return query selection
     */
    private String qualifyColumnReferences(Integer applicationId, String sqlSelect,
                                   List<ComponentRef> boPoolList) {
        if (!StringUtils.isEmpty(sqlSelect)) {
            String updated = new String(sqlSelect);

            for (ComponentRef boPool : boPoolList) {
                Integer poolId = boPool.getThingId();
                String poolName = boPool.getTitle();

                // Only one of the two forms is rewritten per pool. "Name." takes precedence over
                // "(Name)".
                if (sqlSelect.contains(poolName + ".")) {
                    updated = updated.replace(poolName + ".",
                            SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)) + ".");
                } else if (sqlSelect.contains("(" + poolName + ")")) {
                    updated = updated.replace("(" + poolName + ")",
                            "(" + SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)) + ")");
                }
            }
            return updated;
        } else {
            return sqlSelect;
        }
    }

    /**
     * Replace pool names with the quoted pool table names
     * @param applicationId id for application.
     * @param sqlSelect the sql selection
     * @param boPoolList The list of Pools.
     * @return the selection with table names
     */
    private String qualifyPoolNames(Integer applicationId, String sqlSelect,
                                   List<ComponentRef> boPoolList) {
        if (!StringUtils.isEmpty(sqlSelect)) {
            String updated = new String(sqlSelect);

            for (ComponentRef boPool : boPoolList) {
                Integer poolId = boPool.getThingId();
                String poolName = boPool.getTitle();

                // Every occurrence of the pool name is replaced, including occurrences inside
                // longer identifiers. Because the check tests the original text, a name contained
                // in an already-inserted table name is still rewritten.
                if (sqlSelect.contains(poolName)) {
                    updated = updated.replace(poolName,
                            SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)));
                }
            }
            return updated;
        } else {
            return sqlSelect;
        }
    }

    /**
     * Rebuilds a join clause, replacing pool names in the joined table and in the ON or USING
     * part with the pool table names.
     *
     * @param applicationId applicationId in all cases
     * @param join  String representing the join from the query
     * @param boPoolList  Collection of BusinessObjectPools to search for matching names
     * @return the updated join where the original names has been replaced by the table names
     */

    private String buildJoinClause(Integer applicationId, String join,
                                  List<ComponentRef> boPoolList) {
        StringBuffer updatedClause = new StringBuffer();

        if (!StringUtils.isEmpty(join)) {
            // Keywords are matched on a lower-cased copy. The original text is still used for the
            // substrings below, so the indices taken from joinString must line up with
            // join.trim().
            String joinString = join.trim().toLowerCase();
            List<String> joinKeywords = new ArrayList<String>();

            // Rebuild the join: First add join keywords
            if (joinString.startsWith("NATURAL".toLowerCase())) {
                joinKeywords.add("NATURAL");
            }

            // LEFT JOIN is tested before LEFT OUTER JOIN. Only one join keyword is kept, and the
            // rebuilt clause always writes it in upper case with single spaces.
            String toMatch = "LEFT JOIN";
            if (joinString.contains(toMatch.toLowerCase())) {
                joinKeywords.add(toMatch);
            } else {
                toMatch =  "LEFT OUTER JOIN";
                if (joinString.contains(toMatch.toLowerCase())) {
                    joinKeywords.add(toMatch);
                } else {
                    toMatch = "INNER JOIN";
                    if (joinString.contains(toMatch.toLowerCase())) {
                        joinKeywords.add(toMatch);
                    } else {
                        toMatch = "CROSS JOIN";
                        if (joinString.contains(toMatch.toLowerCase())) {
                            joinKeywords.add(toMatch);
                        }
                    }
                }
            }

            for (String keyword : joinKeywords) {
                updatedClause.append(keyword);
                updatedClause.append(" ");
            }

            if (updatedClause.toString().length() > 0) {
                // The rebuilt keyword length is used as the offset into the original text. This
                // assumes the original join starts with the same keywords, spaced the same way.
                // For example, "INNER JOIN Orders ON Orders.id = Items.id" gives "INNER JOIN "
                // with length 11, pool part "Orders", and the ON part "Orders.id = Items.id".
                int keywordLength = updatedClause.toString().length();
                int startIndex;
                String onMatch;
                int lastIndex = joinString.indexOf(" " + "ON".toLowerCase() + " ");
                if(lastIndex != -1) {
                    startIndex = lastIndex + (" " + "ON".toLowerCase() + " ").length();
                    onMatch = "ON";
                } else {
                    // For USING the start index points right after "using" without a space, so the
                    // remainder keeps its own leading space and no space is added after the
                    // keyword.
                    onMatch = "USING";
                    lastIndex = joinString.indexOf(" " + "USING".toLowerCase());
                    if (lastIndex != -1) {
                        startIndex = lastIndex + (" " + "USING".toLowerCase()).length();
                    } else {
                        // Without ON or USING the pool part runs to the end of the clause.
                        onMatch = null;
                        startIndex = -1;
                        lastIndex = join.trim().length();
                    }
                }

                String poolNames = join.trim().substring(keywordLength, lastIndex).trim();

                // Qualify with project and application aliases
                poolNames = qualifyPoolNames(applicationId, poolNames, boPoolList);

                updatedClause.append(poolNames);
                updatedClause.append(" ");

                if (onMatch != null) {
                    boolean addTrailingSpace = onMatch.equals("ON");

                    // Add the correct keyword
                    updatedClause.append(onMatch);

                    // Append operator clause after keyword
                    if (addTrailingSpace) {
                        updatedClause.append(" ");
                    }

                    updatedClause.append(
                            qualifyColumnReferences(applicationId,
                                    join.trim().substring(startIndex), boPoolList));
                }

                return updatedClause.toString();
            }
        }

        // A join without a recognised keyword is passed through with only its pool-qualified
        // columns rewritten.
        return qualifyColumnReferences(applicationId, join, boPoolList);
    }

    /**
     * Replace pool names used as column qualifiers with the table names of their applications
     * @param applicationId  Application identity
     * @param sqlSelect query selection statement
     * @param boPoolList list of Pools to replace in query statement
     * @return String representing the new query selection
     */
    private String rewriteSelection(Integer applicationId, String sqlSelect,
                                   List<ComponentRef> boPoolList) {
        if (!StringUtils.isEmpty(sqlSelect)) {
            String updated = new String(sqlSelect);

            for (ComponentRef boPool : boPoolList) {
                Integer applicationTid = boPool.getId();
                Integer poolId = boPool.getThingId();
                String poolName = boPool.getTitle();

                // Unlike qualifyColumnReferences, this method uses each pool's own application id,
                // so pools of other applications in the list map to their own tables.
                if (updated.contains(poolName + ".")) {
                    updated = updated.replace(poolName + ".",
                            SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationTid, poolId)) +
                                    ".");
                }
            }

            return updated;
        } else {
            return sqlSelect;
        }
    }

    /**
     * Restore a group row into the recreated BusinessObjectGroup table.
     * @param db database
     * @param poolId The identification of the Pool table.
     * @param groupId group identity.
     * @param toRestoreGroupName The group name of the object in the BO database.
     * @param applicationId  applicationId identification string
     * @throws ClientException  if input validation failed or SQLite operation error
     */
    private void restoreLegacyGroup(SQLiteDatabase db, Integer poolId, Integer groupId,
                                   String toRestoreGroupName, Integer applicationId) throws ClientException {
        String name = "restoreLegacyBOPoolGroupDetails";
        String description = name + "(applicationId= " + applicationId +
                ", poolId=" + poolId +
                ", groupId=" + groupId +
                ", groupName=" + toRestoreGroupName + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY,this.getClass());

        ContentValues businessObjectGroup = new ContentValues();

        try {
            businessObjectGroup.put("poolId", poolId);
            businessObjectGroup.put("groupId", groupId);
            businessObjectGroup.put("groupName", toRestoreGroupName);
            businessObjectGroup.put("applicationId", applicationId);

            OpsLogger.debug(LogTags.of("Dataaccess", "BusinessObjectDB"),
                    "restoreLegacyBOPoolGroupDetails(groupId=" +
                    groupId + ", poolId=" + poolId + ", groupName=" +
                    toRestoreGroupName + ", applicationId=" + applicationId + ")", LogTarget.CONSOLE_ONLY, this.getClass());

            db.replace("BusinessObjectGroup", null,
                    businessObjectGroup);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            businessObjectGroup.clear();
        }
    }

    /**
     * Serialize a list of NamedField objects.
     *
     * @param namedFields        NamedFields to serialize
     * @return                   Serialized data
     */
    private byte[] serializeNamedFields(List<NamedField> namedFields) {

        List<byte[]> namedFieldsSerialized = new ArrayList<byte[]>();

        if (namedFields != null) {

            for (NamedField namedField : namedFields) {
                namedFieldsSerialized.add(namedField.toBytes());
            }
        }

        return ValueCodec.serialize(namedFieldsSerialized);
    }

    /**
     * Extract a mapped value from Cursor and assign it to a map of Pool entry values
     * @param properties  Collected values for entry
     * @param cursor       Cursor to extract data from
     * @param selection    List of field names to extract values for from pool entry
     * @param namedFields  Field metadata from Pool
     * @throws ClientException
     */
    private void fillRowValues(HashMap<String, Object> properties, Cursor cursor,
                               String[] selection, List<NamedField> namedFields)
            throws ClientException {

        // The loop starts at 1 because column 0 of the selection is #key, which the caller reads
        // separately.
        for (int index = 1; index < selection.length; index++) {
            String fieldName = selection[index].replace("\"", "");

            if (fieldName.equals("#lastChange")) {
                Long lastUpdated = cursor.getLong(index);
                properties.put("#lastChange", lastUpdated);

            } else if (fieldName.equals("#value")) {
                byte[] value = cursor.getBlob(index);
                properties.put("#value", ValueCodec.deserialize(value));

            } else {
                // A column that is not #lastChange, not #value and not a named field is left out
                // of the result.
                for (NamedField namedField : namedFields) {

                    if (namedField.getName().equals(fieldName)) {
                        Object value = this.readColumnValue(
                                cursor, index, namedField.getDataType(), fieldName);

                        properties.put(fieldName, value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Add value from BusinessObjectEntry to ContentValues.
     * Nothing is added if values, fieldName or dataType is null.
     * @param values  ContentValues to update.
     * @param fieldName field to put into ContentValues map
     * @param dataType  type of value for field
     * @param value     value to use in update
     * @throws ClientException
     */
    private void putTypedValue(ContentValues values, String fieldName, ValueType dataType,
                              Object value) throws ClientException {
        // When the map, the name or the type is null, nothing is stored for the field and no error
        // is raised.
        if (values != null && fieldName != null && dataType != null) {

            // A null value always becomes SQL NULL, whatever the type.
            if (value == null) {
                values.putNull(fieldName);
            } else switch (dataType) {
                case BLOB_BASE64:
                    if (value instanceof String) {
                        values.put(fieldName, Base64Utils.decodeBase64((String) value).array());
                    } else if (value instanceof byte[]) {
                        values.put(fieldName, (byte[]) value);
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                case ANY:
                    if (value instanceof byte[]) {
                        values.put(fieldName, (byte[]) value);
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                case STRING:
                    if (value instanceof String) {
                        values.put(fieldName, (String) value);
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                case INT:
                    if (value instanceof Byte) {
                        values.put(fieldName, ((Byte) value).intValue());
                    } else if (value instanceof Short) {
                        values.put(fieldName, ((Short) value).intValue());
                    } else if (value instanceof Integer) {
                        values.put(fieldName, (Integer) value);
                    } else if (value instanceof Long) {
                        values.put(fieldName, (Long) value);
                    } else if (value instanceof Double) {
                        // Fractions are truncated toward zero for INT fields, so 2.9 is stored as
                        // 2 and -2.9 as -2.
                        Double doubleValue = (Double) value;
                        values.put(fieldName, doubleValue.longValue());
                    } else if (value instanceof Float) {
                        Float floatValue = (Float) value;
                        values.put(fieldName, floatValue.longValue());
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                case FLOAT:
                    if (value instanceof Byte) {
                        values.put(fieldName, ((Byte) value).doubleValue());
                    } else if (value instanceof Short) {
                        values.put(fieldName, ((Short) value).doubleValue());
                    } else if (value instanceof Integer) {
                        values.put(fieldName, ((Integer) value).doubleValue());
                    } else if (value instanceof Long) {
                        values.put(fieldName, ((Long) value).doubleValue());
                    } else if (value instanceof Double) {
                        values.put(fieldName, (Double) value);
                    } else if (value instanceof Float) {
                        values.put(fieldName, ((Float) value).doubleValue());
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                case BOOLEAN:
                    if (value instanceof Boolean) {
                        values.put(fieldName, SqlUtils.fromBoolean((Boolean) value));
                    } else {
                        throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                        + " (fieldName="
                                        + fieldName +
                                        ", dataType="
                                        + dataType.name() +
                                        ", value="
                                        + value +
                                        ")", logTags, null);
                    }
                    break;

                default:
                    throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                            "Mismatch between data type and provided object type in adding content values for sqlite insert"
                                    + " (fieldName="
                                    + fieldName +
                                    ", dataType="
                                    + dataType.name() +
                                    ", value="
                                    + value +
                                    ")", logTags, null);
            }
        }
    }

    /**
     * Add collection of groups according to pool identity in memory
     * @param poolId  pool identity
     * @param groupMap groups to be cached
     */
    private void cacheGroupIds(Integer poolId, Map<Integer, String> groupMap) {
        // An empty or null group map leaves the cache unchanged. Group names map to ids, so the
        // last id for a duplicate name wins.
        if (poolId != null && groupMap != null && groupMap.size() > 0) {
            Map<String, Integer> groupNameGroupIdMap = this.groupIdsByName.get(poolId);
            if (groupNameGroupIdMap == null) {
                groupNameGroupIdMap = new HashMap<String, Integer>();
                this.groupIdsByName.put(poolId, groupNameGroupIdMap);
            }
            for (Map.Entry<Integer, String> groupEntry : groupMap.entrySet()) {
                    groupNameGroupIdMap.put(groupEntry.getValue(), groupEntry.getKey());
            }
        }
    }

    /**
     * Adds named fields collection to cache partition according to Pool identity
     * @param poolId Pools identity used as key
     * @param value All the NamedFields for Pool
     */
    private void cacheNamedFields(Integer poolId, List<NamedField> value) {
        if (poolId != null && value != null) {
            this.namedFieldCache.put(poolId, value);
        }
    }

    /**
     * Map  pool identity to objects in memory
     * @param applicationId application id
     * @param poolName pool name
     * @param poolId id identifier
     * @param poolType poolType of the pool stored
     */
    private void cachePoolInfo(Integer applicationId, String poolName, Integer poolId, ComponentScope poolType) {
        if (applicationId != null && poolId != null) {

            this.applicationIds.put(poolId, applicationId);

            // Null type or name arguments leave any existing cache entries for them unchanged.
            if (poolType != null) {
                this.poolTypes.put(poolId, poolType);
            }

            if (poolName != null) {
                this.poolNames.put(poolId, poolName);
                Map<String, Integer> poolNameMap = this.poolIdsByName.get(applicationId);
                if (poolNameMap == null) {
                    poolNameMap = new HashMap<String, Integer>();
                    this.poolIdsByName.put(applicationId, poolNameMap);
                }
                poolNameMap.put(poolName, poolId);
            }
        }
    }

    /**
     * Remove pool identity from memory
     * @param applicationId application identity
     * @param poolId poolId identity
     * @param poolName poolName associated to pool
     */
    private void evictPoolCache(Integer applicationId, Integer poolId, String poolName) {
        if (poolId != null) {
            this.poolNames.remove(poolId);
            this.poolTypes.remove(poolId);
            this.applicationIds.remove(poolId);
            this.groupIdsByName.remove(poolId);
            this.namedFieldCache.remove(poolId);

            // The name-to-id entry can be removed only when both the application and the name are
            // known.
            if (applicationId != null && poolName != null) {
                Map<String, Integer> poolNameMap = this.poolIdsByName.get(applicationId);

                if (poolNameMap != null) {
                    poolNameMap.remove(poolName);
                }
            }
        }
    }

    /**
     * Clears all cache partitions
     */
    private void clearCaches() {
        this.poolIdsByName.clear();
        this.poolNames.clear();
        this.poolTypes.clear();
        this.applicationIds.clear();
        this.groupIdsByName.clear();
        this.namedFieldCache.clear();
    }

    /**
     * Creates the pool metadata tables in both databases if they do not exist.
     *
     * @throws ClientException
     */
    private void ensureMetadataTables() throws ClientException {
        this.createPoolMetadataTables(ComponentScope.STANDARD);
        this.createPoolMetadataTables(ComponentScope.MASTERDATA);
    }
    /**
     * Returns the name of an existing Pool on the database
     * @param applicationId application identity
     * @param poolId pool identity
     * @return The pool name, null if the database doesn't contain one.
     */
    @Override
    public String getLabel(Integer applicationId, Integer poolId) throws ClientException{
        String name = "getPoolName";
        String description = name + "(applicationId=" + applicationId + ", poolId=" + poolId + ")";

        // Check if the Pool name is already cached.
        String poolName = this.cachedPoolName(poolId);
        if (poolName != null) {
            return poolName;
        }

        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY,this.getClass());

        Cursor pool = null;
        try {
            pool = this.databaseForPool(poolId).query("BusinessObjectPool",
                    new String[] {"poolName"}, "applicationId = ? AND poolId = ?",
                    new String[] { String.valueOf(applicationId), String.valueOf(poolId) }, null, null, null);

            if(pool.moveToFirst()) {
                poolName=pool.getString(0);

                this.cachePoolInfo(applicationId, poolName, poolId, null);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (pool != null) {
                pool.close();
            }
        }

        return poolName;
    }

    /**
     *
     * Fetch the sync timestamps of pools mapped by pool type
     * @param clearScope context to get timestamps for.
     * @param items The pools to get timestamps for, or null for all pools of the scope.
     * @param includeStandard True if standard Pools should be included.
     * @param includeMasters True if masterdata pools should be included.
     * @return Map of ComponentScope  scope, each mapped to List of timestamp objects.
     * @throws ClientException Thrown if some aspect of the operation fails.
     */
    @Override
    public   Map<ComponentScope, List<StepInfo>> groupByKey(ClearScope clearScope,
                                                                   List<ComponentRef> items,
                                                                   boolean includeStandard,
                                                                   boolean includeMasters) throws ClientException{

        Map<ComponentScope,List<StepInfo>> updatedTimestampList = new HashMap<>();

        String name = "listPoolSyncTimestamps";
        String description = name + "(" +
                "clientContext=" + clearScope.name() +
                ", pools=" + items +
                ", fetchStandardPools=" + includeStandard +
                ", fetchMasterdataPools=" + includeMasters + ")";

        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY,
                this.getClass());

        try {
            // When items are given, a timestamp is kept only if its pool's owning application and
            // pool id both match an item. An item listed twice adds the same timestamp twice.
            if (items != null) {
                Set<Integer> appIds = this.appContext.getAllowedAppIds();

                if (includeStandard) {
                    List<StepInfo> standardList = new ArrayList<>();

                    for (StepInfo reminder : this.readSyncTimestamps(ComponentScope.STANDARD)) {
                        Integer applicationId = this.countMembers(ComponentScope.STANDARD, reminder.getSequence());

                        if (applicationId != null) {

                            // Timestamps whose pool has no BusinessObjectPool row in the same
                            // database are dropped.
                            if (clearScope == ClearScope.CURRENTUSER ||
                                    (clearScope == ClearScope.CURRENTAPPLICATION &&
                                            appIds.contains(applicationId))) {

                                for (ComponentRef item : items) {

                                    if (item.getId().intValue() == applicationId.intValue()
                                            && item.getThingId().intValue() == reminder.getSequence().intValue()) {

                                        standardList.add(reminder);
                                    }
                                }
                            }
                        }
                    }

                    updatedTimestampList.put(ComponentScope.STANDARD, standardList);
                }

                if (includeMasters) {
                    List<StepInfo> masterList = new ArrayList<>();

                    for (StepInfo timestamp : this.readSyncTimestamps(ComponentScope.MASTERDATA)) {
                        Integer applicationId = this.countMembers(ComponentScope.MASTERDATA, timestamp.getSequence());

                        if (applicationId != null) {

                            if (clearScope == ClearScope.CURRENTUSER ||
                                    (clearScope == ClearScope.CURRENTAPPLICATION &&
                                            appIds.contains(applicationId))) {

                                for (ComponentRef item : items) {

                                    if (item.getId().intValue() == applicationId.intValue()
                                            && item.getThingId().intValue() == timestamp.getSequence().intValue()) {
                                        masterList.add(timestamp);
                                    }
                                }
                            }
                        }
                    }

                    updatedTimestampList.put(ComponentScope.MASTERDATA, masterList);
                }
            } else {

                // Without items, CURRENTUSER returns every stored timestamp without checking
                // ownership.
                if (clearScope == ClearScope.CURRENTUSER) {

                    if (includeStandard) {
                        updatedTimestampList.put(ComponentScope.STANDARD, this.readSyncTimestamps(ComponentScope.STANDARD));
                    }

                    if (includeMasters) {
                        updatedTimestampList.put(ComponentScope.MASTERDATA, this.readSyncTimestamps(ComponentScope.MASTERDATA));
                    }

                } else if (clearScope == ClearScope.CURRENTAPPLICATION) {
                    Set<Integer> applicationIds = this.appContext.getAllowedAppIds();

                    if (includeStandard) {
                        List<StepInfo> standardList = new ArrayList<>();

                        for (StepInfo timestamp : this.readSyncTimestamps(ComponentScope.STANDARD)) {
                            Integer applicationId = this.countMembers(ComponentScope.STANDARD, timestamp.getSequence());

                            if (applicationId != null && applicationIds.contains(applicationId)) {
                                standardList.add(timestamp);
                            }
                        }

                        updatedTimestampList.put(ComponentScope.STANDARD, standardList);
                    }

                    if (includeMasters) {
                        List<StepInfo> masterList = new ArrayList<>();

                        for (StepInfo timestamp : this.readSyncTimestamps(ComponentScope.MASTERDATA)) {
                            Integer applicationId = this.countMembers(ComponentScope.MASTERDATA, timestamp.getSequence());

                            if (applicationId != null && applicationIds.contains(applicationId)){
                                masterList.add(timestamp);
                            }
                        }

                        updatedTimestampList.put(ComponentScope.MASTERDATA, masterList);
                    }
                }
            }
        }catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, description + " failed. " +
                    OpsLogger.describeException(e), logTags, e);
        }

        return updatedTimestampList;
    }

    /**
     * Deletes the given pools, or all pools of the scope if none are given.
     * @param clearScope delete scope context
     * @param toRemove True if the Pool tables and metadata should be dropped.
     * @param items The pools to delete, or null for all pools of the scope.
     * @param includeStandard True if standard pools may be deleted.
     * @param includeMasters True if masterdata pools may be deleted.
     * @throws ClientException Thrown when there is a problem deleting the pools.
     */
    @Override
    public   void applyChanges(ClearScope clearScope, boolean toRemove,
                                        List<ComponentRef> items, boolean
                                                includeStandard, boolean includeMasters)
            throws ClientException{
        if (items != null) {
            Set<Integer> appIds = this.appContext.getAllowedAppIds();
            List<ComponentRef> poolUnits = new ArrayList<>();

            for (ComponentRef item : items) {
                ComponentScope poolType;
                Integer applicationId = item.getId();
                Integer poolId = item.getThingId();

                // Under CURRENTUSER every item is eligible. Under CURRENTAPPLICATION only items
                // whose application id is in the context are eligible. Ineligible items, and pools
                // whose type cannot be resolved, are skipped silently.
                if (clearScope == ClearScope.CURRENTUSER ||
                        (clearScope == ClearScope.CURRENTAPPLICATION &&
                                appIds.contains(applicationId))) {
                    poolType = getProject(poolId);

                    if (poolType != null) {
                        if ((poolType == ComponentScope.STANDARD && includeStandard) ||
                                (poolType == ComponentScope.MASTERDATA && includeMasters)) {

                            poolUnits.add(item);
                        } else {
                            // A resolved pool whose type is excluded by the flags aborts the whole
                            // call before anything is deleted, because deletion happens only after
                            // the loop.
                            throw new ClientException(ClientExceptionCode.DANonExistentBOPoolNameError,
                                    "Pool " + item.getTitle() + " with poolType=" + poolType
                                            + " does not match condition for poolType restriction", logTags, null);
                        }
                    }
                }
            }

            this.deletePools(poolUnits, toRemove);
        } else {

            // Clear entire database as no pools are specified
            if (clearScope == ClearScope.CURRENTUSER) {
                // Both flags set: standard pools are cleared here and execution falls through to
                // clear the masterdata pools as well. Only standard: return after standard.
                // Neither: nothing happens. Only masters: the masterdata branch is reached
                // directly.
                if(includeStandard && includeMasters) {
                    clearStandardPools(toRemove);

                } else if(includeStandard) {

                    clearStandardPools(toRemove);
                    return;

                } else if(!includeMasters) {

                    return;
                }

                clearMasterDataPools(toRemove);

            } else if (clearScope == ClearScope.CURRENTAPPLICATION) {
                List<ComponentRef> appUnits = this.listItems(clearScope, includeStandard, includeMasters);
                this.deletePools(appUnits, toRemove);
            }
        }
    }

    /**
     * Runs a join query over pools and returns the selected columns for each entry key.
     * @param applicationId ApplicationId string
     * @param boQuery The query describing the join.
     * @return Map of entry keys to maps of qualified field names and values.
     *
     */
    @Override
    public  Map<String, Map<String, Object>> getDetails(Integer applicationId, SelectQuery boQuery)
            throws ClientException{
        String name = "joinQuerySelectedColumns";
        String description = name + "(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
        OpsLogger.debug(this.logTags, description, LogTarget.CONSOLE_ONLY,this.getClass());
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            List<ComponentRef> config = this.listItems(ClearScope.CURRENTAPPLICATION, true , true);
            String[] selection = boQuery.getColumns();

            // Check if the columns can be found in the BOs
            String joinDatabaseClause = this.buildJoinFromClause(applicationId, boQuery, config);
            qb.setTables(joinDatabaseClause);

            // Fetch named fields for BOs involved in join
            List<String> boTables = this.extractTableNames(joinDatabaseClause);

            if (boTables.size() == 0) {
                throw new ClientException(ClientExceptionCode.BUSINESS_OBJECT_JOIN_QUERY_ERROR,
                        "Could not find tables in joinQuery. " +
                                description, logTags, null);
            }

            // Slot 0 is the #key of the first table found in the FROM clause. Selected columns
            // follow from index 1, so cursor column idx + 1 belongs to selection[idx].
            String[] joinColumns = new String[selection.length + 1];
            joinColumns[0] = SqlUtils.quoteIdentifier(boTables.get(0)) + "." +
                    SqlUtils.quoteIdentifier("#key");
            List<List<NamedField>> namedFieldsSet = new ArrayList<List<NamedField>>(selection.length);

            for (int idx = 0; idx < selection.length; idx++) {
                String field = selection[idx];
                // A selected column is expected in the form
                // "BusinessObjectEntry#<app>#<pool>"."field". For
                // "BusinessObjectEntry#3#7"."name", the table part splits on '#' into tokens[1] =
                // 3 (application) and tokens[2] = 7 (pool), and those tokens pick the named
                // fields.
                field = field.split("\\.")[0];
                field = field.replace("\"","");
                String[] tokens = field.split("\\#");
                joinColumns[idx + 1] = selection[idx];

                namedFieldsSet.add(this.getNamedFields(Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2])));
            }

            cursor = qb.query(this.databaseForPool(this.getCount(applicationId, boQuery.getPoolName())),
                    joinColumns, boQuery.buildSelection(), boQuery.getSelectionArgs(), boQuery.getGroupBy(),
                    boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());

            Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();

            while(cursor.moveToNext()) {
                Map<String, Object> namedFieldsMapValues = new HashMap<String, Object>();
                String key = cursor.getString(0);

                for (int idx = 0; idx < selection.length; idx++) {
                    String field = selection[idx];
                    String fieldName = field.split("\\.")[1].replace("\"", "");
                    field = field.split("\\.")[0];
                    field = field.replace("\"","");
                    String[] tokens = field.split("\\#");
                    List<NamedField> namedFields = namedFieldsSet.get(idx);

                    for (NamedField namedField : namedFields) {

                        if (namedField.getName().equals(fieldName)) {
                            Object fieldValue = this.readColumnValue(cursor, idx + 1, namedField.getDataType(), fieldName);
                            // Result keys use the pool name, not the table name. For example, pool
                            // 7 named Orders gives the key "Orders.name". Rows that share a #key
                            // overwrite each other in the outer map.
                            namedFieldsMapValues.put(getLabel(Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2])) + "."
                                    + namedField.getName(),
                                    fieldValue);

                            break;
                        }
                    }
                }
                rows.put(key, namedFieldsMapValues);
            }

            return rows;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes entries of a Pool matching the given criteria.
     * @param applicationId application identity
     * @param poolName The name of the pool.
     * @param applicationTid thing id of the entries
     * @param selection SQL selection statement
     * @param selectionArgs Optional arguments for the selection if the selection uses placeholders.
     * @param keysToBeExcluded Keys to which the deletion is restricted
     * @param updateImmutable Flag indicating if immutable entries shall be deleted as well
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  void updateMembers(Integer applicationId, String poolName, Integer applicationTid,
            String selection, String[] selectionArgs, String[] keysToBeExcluded,
            boolean updateImmutable) throws ClientException {
        StringBuilder selectionBuilder = new StringBuilder();

        try {
            Integer poolId = this.getCount(applicationId, poolName);

            if (!StringUtils.isEmpty(selection)) {
                selectionBuilder.append("(");
                selectionBuilder.append(TableUtils
                        .bindParameters(selection, selectionArgs,
                                this.getNamedFields(applicationId, poolId)));
                selectionBuilder.append(") AND ");
                List<NamedField> fieldEntryList = this.getNamedFields(applicationId, poolId);
                TableUtils.validateColumnsInText(selectionBuilder.toString(),
                        fieldEntryList, applicationId, poolId);
            }

            // The final clause has the form (selection) AND (#immutable = ? AND #thingId = ?) AND
            // (#key IN (?, ?)). The caller's selection is already expanded with its own arguments,
            // so only the placeholders built here remain.
            selectionBuilder.append("(");

            // When updateImmutable is false, only rows whose immutable flag equals the stored form
            // of false are deleted.
            if (!updateImmutable) {
                selectionBuilder.append(SqlUtils.quoteIdentifier("#immutable")).append(" = ?").append(" AND ");
            }

            selectionBuilder.append(SqlUtils.quoteIdentifier("#thingId")).append(" = ?)");

            // Despite the parameter name, the listed keys restrict the deletion to those keys. An
            // empty or null array applies no key restriction.
            if (keysToBeExcluded != null && keysToBeExcluded.length > 0) {
                selectionBuilder.append(" AND (");
                selectionBuilder.append(SqlUtils.quoteIdentifier("#key")).append(" IN (");
                for (int i = 0; i < keysToBeExcluded.length; i++) {
                    selectionBuilder.append("?");
                    if (i < (keysToBeExcluded.length - 1)) {
                        selectionBuilder.append(", ");
                    }
                }
                selectionBuilder.append("))");
            }
            // The arguments must be added in the same order as the placeholders above: immutable
            // flag, then thing id, then the keys.
            List<String> selectionArguments = new ArrayList<String>();
            if (!updateImmutable) {
                selectionArguments.add(String.valueOf(SqlUtils.fromBoolean(false)));
            }
            selectionArguments.add(String.valueOf(applicationTid));
            if (keysToBeExcluded != null && keysToBeExcluded.length > 0) {
                for (String excludedKey : keysToBeExcluded) {
                    selectionArguments.add(excludedKey);
                }
            }
            SQLiteDatabase db = this.databaseForPool(poolId);
            String tableName = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            db.delete(tableName, selectionBuilder.toString(), selectionArguments.toArray(new String[0]));
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deletePoolEntries(selection=" + selectionBuilder.toString() + ") failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Runs a join query and returns the values of all joined pools for each entry key.
     *
     * @param applicationId ApplicationId to get to access to BO database
     * @param boQuery The query describing the join.
     * @return Map of entry keys to maps of pool names and values.
     *
     */
    @Override
    public  Map<String, Object> getInfo(Integer applicationId, SelectQuery boQuery)
            throws ClientException{
        String name = "joinQuery";
        String description = name + "(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY,this.getClass());

        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            List<ComponentRef> boPoolUnits = this.listItems(ClearScope.CURRENTAPPLICATION, true , true);

            // Check if the columns can be found in the BOs
            String joinClause = this.buildJoinFromClause(applicationId, boQuery, boPoolUnits);
            qb.setTables(joinClause);

            // Fetch named fields for BOs involved in join
            List<String> boTables = this.extractTableNames(joinClause);

            if (boTables.size() == 0) {
                throw new ClientException(ClientExceptionCode.BUSINESS_OBJECT_JOIN_QUERY_ERROR,
                        "Could not find tables in joinQuery. " +
                                description, logTags, null);
            }

            List<String> selectBONames = new ArrayList<String>();
            List<String> joinColumns = new ArrayList<String>();
            joinColumns.add(SqlUtils.quoteIdentifier(boTables.get(0)) + "." +
                    SqlUtils.quoteIdentifier("#key"));

            for (String table : boTables) {
                joinColumns.add(SqlUtils.quoteIdentifier(table) + "." + SqlUtils.quoteIdentifier("#value"));
                // The application and pool ids are read from the table name in the same way as in
                // getDetails, and then mapped back to the pool name.
                String[] tokens = table.split("\\.")[0].replace("\"","").split("\\#");
                selectBONames.add(getLabel(Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2])));
            }

            String rewritedSelection = this.rewriteSelection(applicationId, boQuery.buildSelection(), boPoolUnits);

            cursor = qb.query(this.databaseForPool(this.getCount(applicationId, boQuery.getPoolName())),
                    joinColumns.toArray(new String[]{}), rewritedSelection,
                    boQuery.getSelectionArgs(), boQuery.getGroupBy(),
                    boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());

            Map<String, Object> rows = new HashMap<String, Object>();

            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                // A TreeMap keeps the values of each row ordered by pool name.
                Map<String, Object> values = new TreeMap<String, Object>();
                // Cursor column 0 is #key. Column idx + 1 is the #value of boTables[idx], matching
                // the order in which the columns were added above.
                for (int idx = 0; idx < selectBONames.size(); idx++) {
                    String selectedBO = selectBONames.get(idx);
                    values.put(selectedBO, ValueCodec.deserialize(cursor.getBlob(idx + 1)));
                }
                rows.put(key, values);
            }
            return rows;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Store a data entry into a Pool, keeping the entry's current immutable flag.
     * @param applicationId application id object identifier
     * @param boPoolName The name of the pool.
     * @param applicationTid thing id of the entry.
     * @param key key of the entry.
     * @param value The serialized value.
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  void uploadData(Integer applicationId, String boPoolName, Integer applicationTid, String key, byte[] value)
            throws ClientException {
        Integer poolId = getCount(applicationId, boPoolName);

        // The stored immutable flag is read first and written back, so a plain upload never
        // changes it.
        boolean isEntryImmutable = this.isEntryImmutable(applicationId, boPoolName, key, applicationTid);
        this.saveData(applicationId, poolId, applicationTid, key, value, isEntryImmutable);
    }

    /**
     * Retrieve the poolType of a Pool.
     * The poolType is checked against the pool tables in both dataaccess dbs.
     * `null` is returned if no table exist, or the poolType cannot be determined.
     *
     * @param poolId poolId to check for existence.
     * @throws ClientException if there is a problem reading the data.
     * @return the poolType if it exists.
     */
    @Override
    public ComponentScope getProject(Integer poolId) throws ClientException{
        String name = "getPoolType";
        String description = name + "(poolId=" + poolId + ")";

        // A cached type is returned without touching the database. The type is cached only once a
        // table is found, so unknown pools are looked up again on every call.
        ComponentScope poolType = this.cachedPoolType(poolId);

        if (poolType != null) {
            return poolType;
        }

        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            Integer applicationId = this.resolveApplicationId(poolId);
            if (applicationId != null) {

                String tableName = BusinessObjectEntrySchema.tableName(applicationId, poolId);

                // The standard database is checked first. If a table with this name exists in both
                // databases, STANDARD wins.
                if (SqlUtils.tableExists(this.standardDb, tableName)) {
                    poolType = ComponentScope.STANDARD;
                } else if (SqlUtils.tableExists(this.masterDataDb, tableName)) {
                    poolType = ComponentScope.MASTERDATA;
                }

                if (poolType != null) {
                    this.cachePoolInfo(applicationId, null, poolId, poolType);
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }

        return poolType;
    }

    /**
     * Deletes a single entry of a Pool. Immutable entries are only deleted if requested.
     *
     * @param applicationId applicationId object identifier
     * @param poolName The name of the pool.
     * @param applicationTid thing id of the entry
     * @param key Entry identification string
     * @param updateImmutable True if immutable entries may be deleted.
     * @throws ClientException if there is a problem handling the operation.
     */
    @Override
    public  void setVisibility(Integer applicationId, String poolName, Integer applicationTid, String key, boolean updateImmutable)
            throws ClientException{
        Integer poolId = this.getCount(applicationId, poolName);

        if (!updateImmutable) {
            boolean isEntryImmutable = this.isEntryImmutable(applicationId, poolName, key, applicationTid);
            if (isEntryImmutable) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                        "Cannot delete BusinessObjectEntry(applicationId=" + applicationId +
                                ", poolname=" + poolName +
                                ", key=" + key +
                                ", thingId= " + applicationTid +
                                ". Entry is marked as immutable.", logTags, null);
            }
        }

        this.setLabel(poolId, key, applicationTid);
    }

    /**
     * Deletes the sync timestamps of the given pools, or of all pools of the scope if none are given.
     * @param poolScope scope of the pools.
     * @param items The pools whose timestamps are deleted, or null for all pools of the scope.
     * @param includeStandard True if standard pools shall be handled.
     * @param includeMasters True if master data pools shall be handled.
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public void refresh(ClearScope poolScope,List<ComponentRef> items,boolean includeStandard,
                                 boolean includeMasters) throws ClientException{
        if (items != null) {
            // Only pools that are listed for the scope and match both the application id and the
            // pool id of an item have their timestamps removed.
            List<ComponentRef> poolList = this.listItems(poolScope, includeStandard, includeMasters);

            Set<Integer>applicationIds = this.appContext.getAllowedAppIds();

            for (ComponentRef item : items) {
                Integer appId = item.getId();
                Integer poolId = item.getThingId();

                if (poolScope == ClearScope.CURRENTUSER ||
                        (poolScope == ClearScope.CURRENTAPPLICATION && applicationIds.contains(appId))) {

                    for (ComponentRef pool : poolList) {
                        if ((pool.getId().intValue() == appId.intValue())
                                && (pool.getThingId().intValue() == poolId.intValue())) {

                            // The type comes from the listed pool, so each pool's timestamps are
                            // removed only from its own database.
                            if (includeStandard && (pool.getType() == ComponentScope.STANDARD)) {
                                this.deleteSyncTimestampsByPoolType(ComponentScope.STANDARD, poolId, null);
                            }

                            if (includeMasters && (pool.getType() == ComponentScope.MASTERDATA)) {
                                this.deleteSyncTimestampsByPoolType(ComponentScope.MASTERDATA, poolId, null);
                            }
                        }
                    }
                }
            }
        } else {

            if (poolScope == ClearScope.CURRENTUSER || poolScope == ClearScope.CURRENTAPPLICATION) {
                List<ComponentRef> poolList = this.listItems(poolScope, includeStandard, includeMasters);

                for (ComponentRef pool : poolList) {
                    this.deleteSyncTimestampsByPoolType(pool.getType(), pool.getThingId(), null);
                }
            }
        }
    }

    /**
     * Get the number of entries in a Pool fulfilling the given criteria
     * @param applicationId application id command identifier in all cases
     * @param boQuery count query
     * @return the count value
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  int countItems(Integer applicationId, CountQuery boQuery) throws ClientException{
        String name = "countPoolEntries";
        String description = name + "(applicationId=" + applicationId + ", boCountQuery=" + boQuery.toString() + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        long result;

        try {
            SQLiteDatabase db;

            // Without joins the count runs against the pool table alone. With joins the query
            // builds its own SQL around the validated selection.
            if (!boQuery.hasJoins())
            {
                Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
                List<NamedField> fieldEntryList = this.getNamedFields(applicationId, poolId);
                String selection = TableUtils.bindParameters(boQuery.getSelection(),
                        boQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
                TableUtils.validateColumnsInText(selection, fieldEntryList, applicationId, poolId);
                db = this.databaseForPool(poolId);

                result = DatabaseUtils.queryNumEntries(db,
                        SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)), selection, null);
            } else {

                Integer poolId = this.getCount(applicationId, boQuery.getPoolName());

                List<NamedField> fieldEntryList = this.getNamedFields(applicationId, poolId);

                String selection = TableUtils.bindParameters(boQuery.getSelection(),
                        boQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
                TableUtils.validateColumnsInText(selection, fieldEntryList,
                        applicationId, poolId);
                String countQuery = boQuery.buildSql(poolId, applicationId ,selection);

                db = this.databaseForPool(poolId);
                result = DatabaseUtils.longForQuery(db, countQuery, null);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +OpsLogger.describeException(e), logTags, e);
        }
        // The long count is narrowed to int. Counts above Integer.MAX_VALUE wrap around.
        int simulatedLongResult = (int) result;

        return (simulatedLongResult);
    }

    /**
     * Returns all stored sync timestamps of both databases.
     *
     * @return The collection of sync timestamps, or null if there are none.
     * @throws ClientException Thrown if some aspect of the operation fails.
     */
    @Override
    public Map<Integer, Map<Integer, Map<Integer, Long>>> getStatistics()
            throws ClientException {

        Map<Integer, Map<Integer, Map<Integer, Long>>> updatedReminders = new HashMap<Integer,
                Map<Integer, Map<Integer, Long>>>();

        this.collectSyncTimestamps(ComponentScope.STANDARD,updatedReminders);
        this.collectSyncTimestamps(ComponentScope.MASTERDATA, updatedReminders);

        // An empty result is reported as null, not as an empty map.
        return (updatedReminders.size() > 0) ? updatedReminders : null;
    }

    /**
     * Retrieve a value for a single entry in a Pool.
     * @param applicationId   Application identifier
     * @param boQuery         The query describing the entry to retrieve.
     *
     * @return The retrieved value .
     *
     * @throws ClientException     If some aspect of the operation fails.
     */
    @Override
    public  Object getValue(Integer applicationId, SelectQuery boQuery) throws ClientException {
        String name = "queryPoolEntry";
        String description = "";
        Cursor cursor = null;

        try {
            Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
            String key = boQuery.getKey();
            Integer applicationTid = boQuery.getThingId();
            description = name + "(applicationId=" + applicationId + ", poolId=" + poolId +
                    ", key=" + key + " thingId=" + applicationTid + ")";
            OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY, this.getClass());
            SQLiteDatabase db = this.databaseForPool(poolId);
            String tableName = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            String[] columns = new String[] {SqlUtils.quoteIdentifier("#value")};
            StringBuilder selection = new StringBuilder();
            String[] whereArgs;

            if (applicationTid == null) {
                selection.append(SqlUtils.quoteIdentifier("#key")).append(" = ?");
                whereArgs = new String[] { key };
            } else {
                selection.append(SqlUtils.quoteIdentifier("#key")).append(" = ? AND ")
                        .append(SqlUtils.quoteIdentifier("#thingId")).append(" = ?");
                whereArgs = new String[] { key, String.valueOf(applicationTid) };
            }

            cursor = db.query(tableName, columns, selection.toString(), whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return ValueCodec.deserialize(cursor.getBlob(0));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Moves a <code>Pool</code> with its metadata to the database of the given pool type
     * @param poolUnit the pool to move
     * @param attachPoolType the poolType of <code>Pool</code> to move the pool to
     * @param buffer   number of rows copied per batch
     */
    @Override
    @SneakyThrows
    public  void attach(ComponentRef poolUnit, ComponentScope attachPoolType, int buffer) {
        // The pool is moved away from the other database. Asking for MASTERDATA copies out of the
        // standard database and into the masterdata database. Any other value, including null,
        // copies from masterdata into standard. The poolType set here is only used to name the
        // source type in the error message.
        long start = System.currentTimeMillis();
        String dbPathFrom;
        SQLiteDatabase dbTo;
        SQLiteDatabase dbFrom;
        ComponentScope poolType;
        // Copy from the database of the other pool type into the target database

        if (attachPoolType == ComponentScope.MASTERDATA) {
            dbPathFrom = this.standardDb.getPath();
            dbFrom = this.standardDb;
            dbTo = this.masterDataDb;
            poolType = ComponentScope.STANDARD;
        } else {
            dbPathFrom = this.masterDataDb.getPath();
            dbFrom = this.masterDataDb;
            dbTo = this.standardDb;
            poolType = ComponentScope.MASTERDATA;
        }

        String tableName = BusinessObjectEntrySchema.tableName(poolUnit.getId(), poolUnit.getThingId());

            if (!SqlUtils.tableExists(dbFrom, tableName)) {
                throw new ClientException(ClientExceptionCode.DABOPoolTypeMismatchError,
                        "Cannot move BOPool(poolname=" + poolUnit.getTitle() +
                                ", applicationname=" + poolUnit.getKey() + ") to " + attachPoolType.name() +
                                " as the pool does not exist in sourcePoolType=" + poolType.name(),
                         LogTags.of("BusinessObjectDB"), null);
            }
        try {

            long rowCount = DatabaseUtils.queryNumEntries(dbFrom, SqlUtils.quoteIdentifier(tableName));
            // Number of batches, rounded up. For example, rowCount 2500 with buffer 1000 gives 2
            // full batches plus a remainder of 500, so 3 iterations. buffer must be positive: 0
            // throws ArithmeticException here, and the catch block below turns it into a
            // ClientException.
            long iterations = rowCount / buffer;
            long remainder = rowCount % buffer;
            if (remainder > 0) {
                iterations++;
            }
            // An existing target table and its metadata rows are removed first. Otherwise the
            // CREATE TABLE copied from the source would fail on the existing table, and the
            // metadata INSERTs would duplicate primary keys.
            if (SqlUtils.tableExists(dbTo, tableName)) {
                this.dropPoolTables(dbTo, poolUnit.getThingId(), tableName);
            }
            // The target table is created from the source table's own CREATE statement and index
            // statements, so its column layout matches the SELECT * copy exactly.
            String createSql = SqlUtils.getCreateTableSql(dbFrom, tableName);
            List<String> indexMapList = SqlUtils.getIndexSqls(dbFrom, tableName);
            if(!StringUtils.isEmpty(createSql)) {
                dbTo.execSQL(createSql);
            }
            if (indexMapList != null && indexMapList.size() > 0) {
                for (String indexSql : indexMapList) {
                    dbTo.execSQL(indexSql);
                }
            }
            // The source file is attached under the alias sourcedb so that a single statement can
            // read from it and write into main.
            dbTo.execSQL("ATTACH DATABASE " + SqlUtils.quotePath(dbPathFrom) + " AS sourcedb");
            for (int iteration = 0; iteration < iterations; iteration++) {
                // The offset grows by buffer each round. With buffer 1000 the clauses are LIMIT 0,
                // 1000, then LIMIT 1000, 1000, and so on. Ordering by #key keeps the pages from
                // overlapping or skipping rows.
                String limitClause = " LIMIT " + (iteration * buffer) + ", " + buffer;
                dbTo.execSQL("INSERT INTO main." + SqlUtils.quoteIdentifier(tableName) +
                        " SELECT * FROM sourcedb." + SqlUtils.quoteIdentifier(tableName) +
                        " ORDER BY " + SqlUtils.quoteIdentifier("#key") + limitClause);
            }
            // The metadata rows of this pool are copied along with its entries, so that lookups in
            // the target database find its name, fields, groups and timestamps.
            dbTo.execSQL("INSERT INTO main.BusinessObjectPool " +
                    "SELECT * FROM sourcedb.BusinessObjectPool WHERE poolId = " + poolUnit.getThingId());
            dbTo.execSQL("INSERT INTO main.BusinessObjectNamedField " +
                    "SELECT * FROM sourcedb.BusinessObjectNamedField WHERE poolId = " + poolUnit.getThingId());
            dbTo.execSQL("INSERT INTO main.BusinessObjectGroup " +
                    "SELECT * FROM sourcedb.BusinessObjectGroup WHERE poolId = " + poolUnit.getThingId());
            dbTo.execSQL("INSERT INTO main.BusinessObjectSyncTimestamp " +
                    "SELECT * FROM sourcedb.BusinessObjectSyncTimestamp WHERE poolId = " + poolUnit.getThingId());
            dbTo.execSQL("DETACH DATABASE sourcedb");
            // The source is dropped only after every copy step has succeeded. A failure part way
            // leaves the source intact.
            this.dropPoolTables(dbFrom, poolUnit.getThingId(), tableName);
        } catch (Exception e) {
                try {
                    dbTo.execSQL("DETACH DATABASE sourcedb");
                } catch(Exception ignore) {}
                try {
                    // On any failure the partial copy in the target is removed, so the pool exists
                    // in only one database. Errors from this cleanup are ignored so that the
                    // original cause is the one rethrown.
                    this.dropPoolTables(dbTo, poolUnit.getThingId(), tableName);
                } catch(Exception ignore) {}
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                        "moveBusinessObjectPool failed. " +
                                OpsLogger.describeException(e), logTags, e);
            }  finally {
            // The caches are cleared whether or not the move worked, because they may still hold
            // the pool's old type.
            this.clearCaches();
            long end = System.currentTimeMillis();
            OpsLogger.debug(logTags, "MOVE DB TABLE took " + (end - start) + " ms.",  LogTarget.CONSOLE_ONLY, this.getClass());
        }

    }

    /**
     * Inserts or replaces an entry of a Pool, including the values of its named fields.
     *
     * @param applicationId applicationId  identification string
     * @param poolId         Pool identification string
     * @param applicationTid thing id of the entry
     * @param key           key of the entry.
     * @param value         The value to insert or replace
     * @param updateImmutable Flag stored as the entry's immutable marker
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  void saveData(Integer applicationId, Integer poolId, Integer applicationTid, String key, byte[] value, boolean updateImmutable)throws ClientException {

        String name = "insertOrUpdatePoolEntry";
        String desc = describeOperation(name, applicationId, poolId, key, null);

        OpsLogger.debug(logTags, desc,  LogTarget.CONSOLE_ONLY, this.getClass());
        ContentValues poolEntry = new ContentValues();
        try {
            // Column names are quoted because they start with '#'.
            poolEntry.put(SqlUtils.quoteIdentifier("#key"), key);
            poolEntry.put(SqlUtils.quoteIdentifier("#thingId"), applicationTid);
            poolEntry.put(SqlUtils.quoteIdentifier("#value"), value);
            List<NamedField> namedFields = this.getNamedFields(applicationId, poolId);

            // Each named field is also copied into its own column, decoded from the serialized
            // value. A field missing from the value is stored as NULL.
            if (namedFields != null && namedFields.size() > 0) {
                Map<List<ByteBuffer>, String> fieldKeyMap = this.buildFieldKeyMap(namedFields);
                Map<String, Object> fields = ValueCodec.deserializeMap(
                        value, fieldKeyMap);

                for (NamedField namedField : namedFields) {
                    String fieldName = namedField.getName();
                    Object fieldValue = fields.get(fieldName);

                    this.putTypedValue(poolEntry, fieldName, namedField.getDataType(), fieldValue);
                }
            }

            // REPLACE rewrites the whole row, so #immutable and #lastChange must be set on every
            // write.
            poolEntry.put(SqlUtils.quoteIdentifier("#immutable"), updateImmutable);
            poolEntry.put(SqlUtils.quoteIdentifier("#lastChange"), System.currentTimeMillis());
            this.databaseForPool(poolId).replace(SqlUtils.quoteIdentifier(BusinessObjectEntrySchema
                    .tableName(applicationId, poolId)), null, poolEntry);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    desc + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            poolEntry.clear();
        }
    }

    /**
     * Retrieve the values of several entries in a Pool.
     *
     * @param applicationId     Application identifier
     * @param boQuery     The query describing which entries to retrieve.
     *
     * @return Map of entry keys and values.
     *
     * @throws ClientException     If some aspect of the operation fails.
     */
    @Override
    public Map<String, Object> getAttributes(Integer applicationId, SelectQuery boQuery)
            throws ClientException{
        String name = "queryPoolEntries";
        String desc = name + "(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
        OpsLogger.debug(logTags, desc, LogTarget.CONSOLE_ONLY,this.getClass());
        Cursor cursor = null;

        try {
            boQuery.addKeyCondition();
            Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
            List<NamedField> namedFields = this.getNamedFields(applicationId, poolId);
            TableUtils.columnNames(namedFields);
            String selection = TableUtils.bindParameters(boQuery.buildSelection(), boQuery.getSelectionArgs(), namedFields);
            TableUtils.validateColumnsInText(selection, namedFields, applicationId, poolId);
            SQLiteDatabase db = this.databaseForPool(poolId);

            // A null distinct flag means a plain query.
            boolean distinct = (boQuery.getDistinct() == null) ? false : boQuery.getDistinct();
            String tableName = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            String []columnNames = new String[] {SqlUtils.quoteIdentifier("#key"), SqlUtils.quoteIdentifier("#value")};

            cursor = db.query(distinct, tableName, columnNames, selection, null,
                    boQuery.getGroupBy(), boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());
            Map<String, Object> rows = new HashMap<String, Object>();

            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), ValueCodec.deserialize(cursor.getBlob(1)));
            }
            return rows;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    desc + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes all pools of the current user together with all pool metadata.
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  void clear() throws ClientException{
        try {
            // The pools are deleted before their metadata tables are emptied, because deletion
            // looks up pool types and names in those tables.
            this.deletePools(this.listItems(ClearScope.CURRENTUSER, true, true), true);
            this.clearCaches();
            this.clearPoolMetadataTables(ComponentScope.STANDARD);
            this.clearPoolMetadataTables(ComponentScope.MASTERDATA);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + e.getMessage(), logTags, e);
        }
    }

    /**
     * Deletes the given groups of a pool
     * @param applicationId application identity
     * @param poolId pool  identity
     * @param groupIds group identities
     */
    @Override
    public void addMembers(Integer applicationId, Integer poolId, Set<Integer> groupIds) throws ClientException {

        String name = "deletePoolGroups";
        String description = name + "(applicationId= " + applicationId +
                ", poolId=" + poolId +
                ", groups=" + ((groupIds != null) ? groupIds.toString() : "{}") + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        try {

            // groupIds must be non-null. A null set fails in the loop, and that failure is
            // reported as a ClientException.
            for (Integer groupId : groupIds) {
                this.databaseForPool(poolId).delete("BusinessObjectGroup", "applicationId = ? AND poolId  = ? AND " +
                                "groupId = ?",
                        new String[] { String.valueOf(applicationId), String.valueOf(poolId),
                                String.valueOf(groupId) });
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Delete Pool on the database
     * @param poolId pool identity.
     * @param removeData True if the corresponding Pool table and metadata should be dropped
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public void setActive(Integer poolId, boolean removeData) throws ClientException{
        String name = "deletePoolAndMetadata";
        try {
            // Timestamps are deleted from both databases first, even when the pool turns out to be
            // unknown. This step needs no pool type.
            this.deleteSyncTimestampsForPool(poolId, null);
            Integer applicationId = this.resolveApplicationId(poolId);
            // Nothing is deleted if the pool is unknown in the cache and in both databases
            if (this.poolExists(poolId) && applicationId != null) {
                // Delete groups
                this.deleteGroupsForPool(applicationId, poolId);
                // The name is read before the cache eviction, because the eviction removes the
                // name entry for this pool.
                String poolName = this.getLabel(applicationId, poolId);
                this.evictPoolCache(applicationId, poolId, poolName);

                // removeData true drops the table and its metadata. False keeps the table and
                // metadata and only empties the entries.
                if (removeData) {
                    String physicalFqn = BusinessObjectEntrySchema.tableName(applicationId, poolId);
                    // Table needs to be deleted
                    SQLiteDatabase db = this.databaseForPool(poolId);
                    SqlUtils.dropTable(db, SqlUtils.quoteIdentifier(physicalFqn));
                    // Pool table was removed, so metadata needs to be deleted as well
                    this.deleteNamedFieldsForPool(applicationId, poolId);

                    this.databaseForType(this.getProject(poolId)).delete("BusinessObjectPool",
                            "poolId = ?", new String[]{String.valueOf(poolId)});
                } else {
                    // Pool table still exists, so delete entries
                    this.databaseForPool(poolId).execSQL(BusinessObjectEntrySchema
                            .deleteAllSql(applicationId, poolId));
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    name + "(poolId=" + poolId + ", dropTableAndMetadata=" + removeData + ") failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     *This method applies an aggregate function to the selected entries of a pool.
     *
     * @param applicationId applicationId identity of database
     * @param boFQuery        query object describing the function query to execute.
     * @return                The computed value of the first row.<br>
     *                        null if there is no row or the value is null.
     * @throws ClientException if the data access functionality is not available
     */
    @Override
    public Double getScore(Integer applicationId, KeyQuery boFQuery) throws ClientException{
        String name = "functionQuery";
        String description = name + "(applicationId=" + applicationId + ", boFunctionQuery=" + boFQuery.toString() + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;

        try {
            Integer poolId = this.getCount(applicationId, boFQuery.getPoolName());

            List<NamedField> namedFields = this.getNamedFields(applicationId, poolId);

            // The select function is validated against the pool's named fields before it is used
            // as the column expression.
            TableUtils.validateColumnsInText(boFQuery.getSelectFunction(), namedFields, applicationId, poolId);

            String selection = TableUtils.bindParameters(boFQuery.buildSelection(),
                    boFQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
            TableUtils.validateColumnsInText(selection, namedFields, applicationId, poolId);

            String[] columns = new String[] { boFQuery.getSelectFunction() };
            String tableName = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            SQLiteDatabase db = this.databaseForPool(poolId);

            cursor = db.query(tableName, columns, selection, null, null, null, null);

            // Only the first row is read. A null aggregate or an empty result gives null.
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    Double value = cursor.getDouble(0);

                    return value;
                }
            }

            return null;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The method retrieves a list of pools from the database, filtered according to the given scope and types.
     *
     * @param clientContext Scope deciding which applications to consider.
     * @param fetchStandardPools True if standard pools shall be returned.
     * @param fetchMasterdataPools True if master data pools shall be returned.
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public  List<ComponentRef> listItems(ClearScope clientContext, boolean fetchStandardPools,
                                  boolean fetchMasterdataPools) throws ClientException{
        String name = "listPools";
        String description = name + "(" +
                "clientContext=" + clientContext.name() +
                ", fetchStandardPools=" + fetchStandardPools +
                ", fetchMasterdataPools=" + fetchMasterdataPools + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            ArrayList<ComponentRef> result = new ArrayList<>();
            Set<Integer> applicationIds;

            if (clientContext == ClearScope.CURRENTUSER) {

                if (fetchStandardPools) {
                    this.addPoolsForType(ComponentScope.STANDARD, null, result);
                }
                if (fetchMasterdataPools) {
                    this.addPoolsForType(ComponentScope.MASTERDATA, null, result);

                }
            } else if (clientContext == ClearScope.CURRENTAPPLICATION) {
                applicationIds = this.appContext.getAllowedAppIds();
                for (Integer applicationId : applicationIds) {

                    if (fetchStandardPools) {
                        this.addPoolsForType(ComponentScope.STANDARD, applicationId, result);
                    }
                    if (fetchMasterdataPools) {
                        this.addPoolsForType(ComponentScope.MASTERDATA, applicationId, result);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * The purpose of this method is to get PoolId based on Poolname
     * @param applicationId application identifier in all cases
     * @param poolName The name of the Pool.
     * @return The identification of the pool table in the database.
     *
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public Integer getCount(Integer applicationId, String poolName) throws ClientException {
        // Lookup order is cache, then the standard database, then the masterdata database. Unlike
        // most lookups here, a miss throws instead of returning null.
        Integer poolId = this.cachedPoolIdByName(applicationId, poolName);

        if (poolId == null) {
            poolId = this.findPoolIdByName(ComponentScope.STANDARD, applicationId, poolName);
        }

        if (poolId == null) {
            poolId = this.findPoolIdByName(ComponentScope.MASTERDATA, applicationId, poolName);
        }

        if (poolId == null) {
            throw new ClientException(ClientExceptionCode.DANonExistentBOPoolNameError,
                    "Poolname=" + poolName +
                            " does not exist in BusinessObject DBs.", logTags, null);
        }
        return poolId;
    }

    /**
     * Inserts or replaces a sync timestamp in the database.
     * @param poolId       poolId identifier.
     * @param group       group identifier.
     * @param thingIdAck acknowledged thing id.
     * @param quota       Timestamp to add in database.
     * @throws ClientException Thrown if some aspect of the operation fails.
     */
    @Override
    public void setQuota(Integer poolId, Integer group, Integer thingIdAck, Long quota) throws ClientException {
        String name = "insertOrUpdatePoolSyncTimestamp";
        String description = name + "(poolId=" + poolId +
                ", groupId=" + group +
                ", thingIdAck=" + thingIdAck +
                ", syncTimestamp=" + quota + ")";

        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());
        ContentValues reminder = new ContentValues();

        try {
            reminder.put("poolId", poolId);
            reminder.put("groupId", group);
            reminder.put("thingIdAck", thingIdAck);
            reminder.put("syncTimestamp", quota);

            this.databaseForPool(poolId).replace("BusinessObjectSyncTimestamp", null, reminder);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            reminder.clear();
        }
    }

    /**
     * Deletes a single entry of a Pool
     * @param poolId pool identity.
     * @param key key of the entry
     * @param applicationTid thing id of the entry
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public void setLabel(Integer poolId, String key, Integer applicationTid) throws ClientException{

        String name = "deletePoolEntry";
        String description = this.describeOperation(name, null, poolId, key, null);
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        try {

            Integer applicationId = this.resolveApplicationId(poolId);
            if (this.poolExists(poolId) && applicationId != null) {
                this.databaseForPool(poolId).delete(SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)),
                        SqlUtils.quoteIdentifier("#key") + " = ? AND " +
                                SqlUtils.quoteIdentifier("#thingId") + " = ?",
                        new String[] { key, String.valueOf(applicationTid) });
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Delete a pool sync timestamp from database
     * @param poolId poolId identity.
     * @param groupId group identity.
     * @param applicationId acknowledged thing id.
     * @throws ClientException Thrown if some aspect of the operation fails.
     */
    @Override
    public void removeMember(Integer poolId, Integer groupId, Integer thingIdAck) throws ClientException {

        String name = "deletePoolSyncTimestamp";

        String description = name + "(poolId=" + poolId +
                ", groupId=" + groupId +
                ", thingIdAck=" + thingIdAck + ")";

        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());

        // Nothing is deleted unless all three ids are given.
        if (poolId != null && groupId != null && thingIdAck != null) {

            try {

                ComponentScope poolType = this.getProject(poolId);
                StringBuilder selection = new StringBuilder();
                selection.append("poolId = " + poolId);
                selection.append(" AND groupId = " + groupId);
                selection.append(" AND thingIdAck = " + thingIdAck);

                this.databaseForType(poolType).delete("BusinessObjectSyncTimestamp", selection.toString(), null);


            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                        description + " failed. " +
                                OpsLogger.describeException(e), logTags, e);
            }
        }
    }

    /**
     * Update the Pool's metadata in database and group/identity list.
     * If the pool table does not exist yet it is created together with its metadata.
     * @param applicationId           applicationId identification string
     * @param poolId                   poolId of application
     * @param poolName                 poolName of application
     * @param massive   True if the pool is created in the masterdata database
     * @param groups                   groups for entry
     * @param namedFields              NamedFields MetaData for Pool
     * @param indexSet                 Indexes that allows efficient search over entries
     * @throws ClientException         Exception for database or mapping errors
     */
    @Override
    public void updateProject(Integer applicationId, Integer poolId, String poolName, Boolean massive,
                             Map<Integer, String> groups,
                             SortedMap<Short, NamedField> namedFields,
                             List<BusinessIndex> indexSet) throws ClientException {
        String name = "insertOrUpdatePoolMetadata";
        String description = describeOperation(name, applicationId, poolId, null, null);
        OpsLogger.debug(logTags, description, LogTarget.CONSOLE_ONLY, this.getClass());

        try {

            ComponentScope poolType = this.getProject(poolId);
            String tableName = BusinessObjectEntrySchema.tableName(applicationId, poolId);
            // The table, pool row and named fields are created only when the table exists in
            // neither database. An existing pool keeps its schema and type, and massive is then
            // ignored.
            if (!SqlUtils.tableExists(this.standardDb, tableName) &&
                    !SqlUtils.tableExists(this.masterDataDb, tableName)) {
                if(massive != null && massive)
                    poolType = ComponentScope.MASTERDATA;
                else poolType = ComponentScope.STANDARD;
                this.createPoolTable(applicationId, poolId, poolType, namedFields, indexSet);
                this.insertOrUpdatePool(applicationId, poolId, poolName, poolType);
                this.insertOrUpdatePoolNamedFields(applicationId, poolId, poolType, namedFields);
                this.cachePoolInfo(applicationId, poolName, poolId, poolType);
            }
            // Groups are replaced on every call. For an existing pool the type comes from
            // getProject.
            this.insertOrUpdatePoolGroups2(applicationId, poolId, poolType, groups);
            this.cacheGroupIds(poolId, groups);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Retrieve selected columns for several entries in a Pool.
     *
     * @param applicationId     Application identifier
     * @param boQuery     The query describing which entries to retrieve.
     *
     * @return Map of entry keys to maps of column names and values.
     *
     * @throws ClientException     If some aspect of the operation fails.
     */
    @Override
    public Map<String, Map<String, Object>> getDetailsMap(Integer applicationId, SelectQuery boQuery)
            throws ClientException{
        String name = "queryPoolEntriesSelectedColumns";
        String desc = name + "(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";

        OpsLogger.debug(logTags, desc, LogTarget.CONSOLE_ONLY,this.getClass());

        Cursor cursor = null;
        try {
            boQuery.addKeyCondition();
            Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
            List<NamedField> namedFields = this.getNamedFields(applicationId, poolId);
            String[] columns = boQuery.getColumns();
            TableUtils.checkColumns(columns, TableUtils.columnNames(namedFields), applicationId, poolId);

            String selection = TableUtils.bindParameters(boQuery.buildSelection(), boQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
            TableUtils.validateColumnsInText(selection, namedFields, applicationId, poolId);
            SQLiteDatabase db = this.databaseForPool(poolId);

            // getDistinct() must be non-null here, unlike in getAttributes.
            cursor = db.query(boQuery.getDistinct().booleanValue(),
                    SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId)),
                    boQuery.getColumns(), selection, null, boQuery.getGroupBy(), boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());
            Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();

            while(cursor.moveToNext()) {
                String key = cursor.getString(0);
                HashMap<String, Object> map = new HashMap<String, Object>();

                this.fillRowValues(map, cursor, columns, namedFields);
                rows.put(key, map);
            }

            return rows;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    desc + " failed. " + 	OpsLogger.describeException(e), logTags, e);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retrieve selected columns for a single entry in a Pool.
     *
     * @param applicationId     Application identifier
     * @param boQuery     The query describing which entry to retrieve.
     *
     * @return Map of column names and values.
     *
     * @throws ClientException     If some aspect of the operation fails.
     */
    @Override
    public Map<String, Object> getMetadata(Integer applicationId, SelectQuery boQuery)
            throws ClientException {
        String name = "queryPoolEntrySelectedColumns";
        String desc = name + "(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
        OpsLogger.debug(logTags, desc, LogTarget.CONSOLE_ONLY, this.getClass());
        Cursor cursor = null;

        try {
            Integer poolId = this.getCount(applicationId, boQuery.getPoolName());
            String key = boQuery.getKey();
            Integer applicationTid = boQuery.getThingId();
            String[] columns = boQuery.getColumns();
            List<NamedField> namedFields = this.getNamedFields(applicationId, poolId);
            TableUtils.checkColumns(columns, TableUtils.columnNames(namedFields), applicationId, poolId);

            SQLiteDatabase db = this.databaseForPool(poolId);
            String tableName = SqlUtils.quoteIdentifier(BusinessObjectEntrySchema.tableName(applicationId, poolId));
            String[] whereArgs;
            StringBuilder selection = new StringBuilder();

            if (applicationTid == null) {
                selection.append(SqlUtils.quoteIdentifier("#key")).append(" = ?");
                whereArgs = new String[] { key };
            } else {
                selection.append(SqlUtils.quoteIdentifier("#key")).append(" = ? AND ")
                        .append(SqlUtils.quoteIdentifier("#thingId")).append(" = ?");
                whereArgs = new String[] { key, String.valueOf(applicationTid) };
            }
            cursor = db.query(tableName, boQuery.getColumns(), selection.toString(), whereArgs, null, null, null);
            HashMap<String, Object> rows = new HashMap<String, Object>();
            if (cursor.moveToFirst()) {
                this.fillRowValues(rows, cursor, columns, namedFields);
            }
            return rows;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    desc + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the application id of a pool from the pool table of the given pool type
     * @param type PoolType of the target pool
     * @param poolId poolid identifier
     * @return  Application id, or null if the pool is not found.
     *
     * @throws ClientException an exception that represents a failed request
     */
    @Override
    public Integer countMembers(ComponentScope type, Integer poolId) throws ClientException {
        String name = "getApplicationIdByPoolType";
        String description = name + "(poolId=" + poolId + ", poolType=" + type.name() + ")";
        OpsLogger.debug(logTags, description,  LogTarget.CONSOLE_ONLY, this.getClass());
        Cursor pool = null;

        try {
            pool = this.databaseForType(type).query("BusinessObjectPool", new String[] { "applicationId" },
                    "poolId = ?", new String[] { String.valueOf(poolId) }, null, null, null);
            if (pool.moveToFirst()) {
                Integer applicationId = pool.getInt(0);

                // Only the application id is cached here. The name and type stay as they were.
                this.cachePoolInfo(applicationId, null, poolId, null);

                return applicationId;
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    description + " failed. " +
                            OpsLogger.describeException(e), logTags, e);
        } finally {
            if (pool != null) {
                pool.close();
            }
        }
        return null;
    }


}
