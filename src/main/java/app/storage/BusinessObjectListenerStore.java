/*
 * Stores and reads per-application component data in five pairs of SQLite tables: flows,
 * configuration bundles, target listeners, target triggers and business-object entry-change
 * listeners. In each pair, the isSaved flag passed to the schema's tableName picks the model or
 * the saved variant. The constructor creates every table and migrates the entry-change listener
 * table when it lacks the emitEvents column, so it has to finish before any other call. Writes
 * build ContentValues and call SQLiteDatabase.replace; reads walk a cursor that is closed in a
 * finally block. Database failures are rethrown as a ClientException with code
 * PersistenceSqliteError, whose text starts with a message from buildLogMessage. The database
 * handle and the fixed log tags are the only state the methods share.
 */
package app.storage;

import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.BoListener;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import sql.SqlUtils;
import db.schema.BusinessObjectEntryChangeListenerSchema;
import db.schema.ConfigurationSchema;
import db.schema.FlowSchema;
import db.schema.TargetListenerSchema;
import db.schema.TargetTriggerSchema;
import dataaccess.DataStore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Provides data access and manipulation methods and also defines all related
 * tables.
 */
public abstract class BusinessObjectListenerStore implements DataStore {

    /** The logging tags. */
    private final List<String> logTags = LogTags.of("Dataaccess", "ApplicationDataDB");

    /** The database. */
    protected SQLiteDatabase database;

    /**
     * Initializes a new instance of the {@link BusinessObjectListenerStore} class.
     *
     * @param database the database
     */
    public BusinessObjectListenerStore(final SQLiteDatabase database) {
        // The handle is stored first because createTables and the column check below both read
        // this.database.
        this.database = database;

        // Tables are created before the column check, so SqlUtils.hasColumns always inspects a
        // table that exists. The schema statements run on every construction, so they must succeed
        // against tables that are already there.
        createTables();

        // recreate the listener table if it lacks the emitEvents column
        if (!SqlUtils.hasColumns(this.database, "BusinessObjectEntryChangeListener",
                new String[] { "emitEvents" })) {

            // Runs only when the fixed-name listener table lacks emitEvents; only that table is
            // checked here, not the saved variant.
            createEntryChangeListenerTable();
        }
    }

    /**
     * Helper for fetching {@link BoListener} instances from the local database using a
     * given selection expression.
     *
     * @param selection the selection
     * @param args the args
     * @return the map containing the listener instances
     * @throws ClientException thrown on failures
     */
    private Map<Integer, List<BoListener>> findEntryChangeListeners(String selection, String[] args) throws ClientException {
        // The message records the raw selection but not its arguments, and it also starts the
        // exception text if the query fails.
        String logMessage = "getBusinessObjectEntryChangeListenersAll(selection=" + selection + ")";
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        // Keyed by poolId, and a pool with no matching rows gets no key, so an empty result gives
        // an empty map rather than null.
        Map<Integer, List<BoListener>> listeners = new HashMap<>();

        Cursor cursor = null;
        try {
            // Reads the table by its fixed name rather than through tableName(isSaved). The order
            // of this projection fixes the indexes 0 to 6 used below, so adding or moving a column
            // means changing both places.
            cursor = database.query("BusinessObjectEntryChangeListener", new String[] {
                            "poolId",
                            "applicationId",
                            "componentKey",
                            "updateListener",
                            "deleteListener",
                            "script",
                            "emitEvents" },
                    selection, args, null, null, null);
            // moveToNext on a fresh cursor lands on the first row, so an empty result skips the
            // loop entirely.
            while (cursor.moveToNext()) {
                Integer poolId = cursor.getInt(0);
                // Arguments go in the order applicationId, componentKey, poolId, update flag,
                // delete flag, script, emitEvents. A NULL script stays null; otherwise the blob
                // goes through ValueCodec.deserialize and back to text with the platform default
                // charset, the reverse of upsertEntryChangeListener.
                BoListener listener = new BoListener(cursor.getInt(1), cursor.getString(2), poolId, SqlUtils.toBoolean(cursor.getInt(3)),
                        SqlUtils.toBoolean(cursor.getInt(4)), cursor.isNull(5) ? null : new String((byte[]) ValueCodec.deserialize(cursor.getBlob(5))),
                        SqlUtils.toBoolean(cursor.getInt(6)));
                List<BoListener> poolListeners;
                // Groups rows by pool: rows with poolId 3, 3 and 5 give {3=[first, second],
                // 5=[third]}, each list in cursor order.
                if (listeners.containsKey(poolId)) {
                    poolListeners = listeners.get(poolId);
                } else {
                    poolListeners = new ArrayList<>();
                    listeners.put(poolId, poolListeners);
                }
                poolListeners.add(listener);
            }
        } catch (Exception e) {
            // Any failure, including a decoding error, is wrapped with the original as cause, and
            // no partly filled map is returned.
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            // The cursor is still null only when query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return listeners;
    }

    /**
     * Helper for persisting a single boListener instance in the local database.
     *
     * @param isSaved Flag indicating whether to use the model or saved table
     * @param applicationId The application id
     * @param componentKey The component key
     * @param bundleName  The bundleName
     * @param sequence The sequence
     * @param update Flag indicating whether there is an update listener registered for the given
     *            boListener
     * @param delete The delete
     * @param script The script
     * @param emitEvents The emit events flag
     * @throws ClientException thrown on failures
     */
    private void upsertEntryChangeListener(boolean isSaved, Integer applicationId, String componentKey, String bundleName, Integer sequence,boolean update,
            boolean delete, String script, boolean emitEvents) throws ClientException {
        // The same message starts the exception text if the write fails.
        String logMessage = buildLogMessage("insertOrUpdateBusinessObjectEntryChangeListener", applicationId, bundleName, componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        ContentValues cv = new ContentValues();

        try {
            cv.put("applicationId", applicationId);
            cv.put("componentKey", componentKey);
            cv.put("bundlename", bundleName);
            // The sequence argument lands in the poolId column, which findEntryChangeListeners
            // later groups by.
            cv.put("poolId", sequence);
            cv.put("updateListener", SqlUtils.toInt(update));
            cv.put("deleteListener", SqlUtils.toInt(delete));
            // A script that StringUtils.isEmpty accepts is stored as NULL, so writing an empty
            // string and reading it back yields null, not an empty string.
            if (StringUtils.isEmpty(script)) {
                cv.putNull("script");
            } else {
                // The text is encoded with the platform default charset and then wrapped by
                // ValueCodec.serialize; the readers undo the two steps in reverse order.
                cv.put("script", ValueCodec.serialize(script.getBytes()));
            }
            cv.put("emitEvents", SqlUtils.toInt(emitEvents));

            // replace inserts the row, first deleting any existing row it conflicts with on a
            // unique constraint of the schema. It reports its own SQL failures by returning -1
            // instead of throwing.
            database.replace(BusinessObjectEntryChangeListenerSchema.tableName(isSaved), null, cv);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    logMessage + " failed. " + OpsLogger.describeException(e), logTags, e);
        } finally {
            cv.clear();
        }
    }

    /**
     * Helper for added missing create listener table.
     */
    private void createEntryChangeListenerTable() {
        // Passes the create statement for the model table plus every listener column except
        // emitEvents, the column whose absence led to this call.
        SqlUtils.migrateTable(database, "BusinessObjectEntryChangeListener", BusinessObjectEntryChangeListenerSchema.createTableSql(false),
                new String[] { "applicationId", "componentKey", "bundlename",
                "poolId", "updateListener",
                "deleteListener", "script" });
    }

    /**
     * Helper for creating required tables.
     */
    private void createTables() {
        // Each schema yields two statements, false for the model table and true for the saved one.
        // All ten run in turn with no transaction, so if one throws, the tables before it remain
        // created and the exception leaves the constructor.
        database.execSQL(FlowSchema.createTableSql(false));
        database.execSQL(FlowSchema.createTableSql(true));

        database.execSQL(ConfigurationSchema.createTableSql(false));
        database.execSQL(ConfigurationSchema.createTableSql(true));

        database.execSQL(TargetListenerSchema.createTableSql(false));
        database.execSQL(TargetListenerSchema.createTableSql(true));

        database.execSQL(TargetTriggerSchema.createTableSql(false));
        database.execSQL(TargetTriggerSchema.createTableSql(true));

        database.execSQL(BusinessObjectEntryChangeListenerSchema.createTableSql(false));
        database.execSQL(BusinessObjectEntryChangeListenerSchema.createTableSql(true));
    }

    /**
     * Returns every entry-change listener of one component in the chosen table variant, in cursor
     * order; no match gives an empty list.
     */
    public List<BoListener> getEntryListenersByComponentKey(boolean isSaved, Integer applicationId, String componentKey) throws ClientException {
        String logMessage = buildLogMessage("getBusinessObjectEntryListenersByComponentKey", applicationId, null, componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        List<BoListener> listeners = new ArrayList<>();

        String selection = "applicationId = ? AND componentKey = ?";
        // The id is bound as text through String.valueOf, so a null applicationId is bound as the
        // four-letter text null.
        String[] args = new String[] { String.valueOf(applicationId), componentKey };

        Cursor cursor = null;
        try {
            cursor = database.query(BusinessObjectEntryChangeListenerSchema.tableName(isSaved), new String[] {
                            "poolId",
                            "updateListener",
                            "deleteListener",
                            "script",
                            "emitEvents" },
                    selection, args, null, null, null);
            while (cursor.moveToNext()) {
                Integer poolId = cursor.getInt(0);
                // applicationId and componentKey come from the arguments, not from the row.
                // Columns 0 to 4 follow the projection above, and the script is decoded as in
                // findEntryChangeListeners.
                BoListener listener = new BoListener(applicationId, componentKey, poolId, SqlUtils.toBoolean(cursor.getInt(1)), SqlUtils.toBoolean(cursor.getInt(2)),
                        cursor.isNull(3) ? null : new String((byte[]) ValueCodec.deserialize(cursor.getBlob(3))), SqlUtils.toBoolean(cursor.getInt(4)));

                listeners.add(listener);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listeners;
    }

    @SneakyThrows
    public ConfigBundle getConfiguration(boolean isSaved, Integer applicationId, String componentKey) {
        String logMessage = buildLogMessage("getConfiguration", applicationId, null, componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        ConfigBundle configurationBundle = null;
        try {

            // The table variant comes from ConfigurationSchema.tableName(isSaved), and both
            // selection values are bound as text.
            cursor = database.query(ConfigurationSchema.tableName(isSaved), new String[] {
                    "configs" }, "applicationId = ? AND componentKey = ?",
                    new String[] { String.valueOf(applicationId), componentKey }, null, null, null);

            // Only the first matching row is read; with no row the method returns null.
            if (cursor.moveToFirst()) {
                // The blob that insertOrUpdateConfiguration wrote through ConfigBundle.toBytes
                // goes straight into the ConfigBundle constructor.
                configurationBundle = new ConfigBundle(cursor.getBlob(0));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return configurationBundle;
    }

    public Map<Integer, List<BoListener>> getDeleteListeners() throws ClientException {
        // The flag is bound as whatever SqlUtils.toInt(true) yields, the same conversion the
        // writer uses, so the match does not depend on how true is encoded.
        return findEntryChangeListeners("deleteListener = ?", new String[] { String.valueOf(SqlUtils.toInt(true)) });
    }

    @SneakyThrows
    public Pool getFlow(boolean isSaved, Integer applicationId, String componentKey) {
        String logMessage = buildLogMessage("getFlow", applicationId, null, componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Pool pool = null;
        Cursor cursor = null;
        try {
            cursor = database.query(FlowSchema.tableName(isSaved), new String[] {
                            "data" }, "applicationId = ? AND componentKey = ? ",
                    new String[] { String.valueOf(applicationId), componentKey }, null, null, null);
            // Only the first row is used, and the result is null when the component has no stored
            // flow; the blob is the one insertOrUpdateFlow wrote from Pool.toBytes.
            if (cursor.moveToFirst()) {
                pool = new Pool(cursor.getBlob(0));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pool;
    }

    @SneakyThrows
    public TargetListener getTargetListener(Integer applicationId, String componentKey, String name) {
        // This lookup has no table flag, so null is passed and buildLogMessage leaves out the
        // tmpTable part.
        String logMessage = buildLogMessage("getTargetListener", applicationId, null, componentKey, null);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        TargetListener listener = null;
        try {
            // A null projection returns every column in table order, so the indexes 0, 1 and 5
            // depend on the column order in the TargetListener schema.
            cursor = database
                    .query("TargetListener", null,
                            "applicationId = ? AND componentKey = ? AND name = ?",
                            new String[] { String.valueOf(applicationId), componentKey, name }, null,
                            null, null);

            // The query hits the fixed-name table rather than a tableName(isSaved) variant, and
            // only the first matching row is used; null is returned if none matches.
            if (cursor.moveToFirst()) {
                // The componentKey parameter is overwritten with the stored value before the
                // listener is built.
                componentKey = cursor.getString(0);
                String nameString = cursor.getString(1);
                byte[] contextInputs = cursor.getBlob(5);
                listener = new TargetListener(componentKey, nameString, contextInputs);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listener;
    }

    @SneakyThrows
    public List<TargetListener> getTargetListeners(Integer applicationId, String bundlename,
                                                   String targetFqn, ComponentType componentType) {
        // The log shows bundlename as passed in, before the loop reuses the same variable for row
        // data.
        String logMessage = buildLogMessage("getTargetListeners", applicationId, bundlename, null, null);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        List<TargetListener> listeners;
        try {
            String selection;
            String[] selectionArgs;

            // With an empty bundle name the search spans every bundle of the application;
            // otherwise it is limited to that bundle. targetFqn is always matched against the name
            // column.
            if (StringUtils.isEmpty(bundlename)) {
                selection = "applicationId = ? AND name = ?";
                selectionArgs = new String[] { String.valueOf(applicationId), targetFqn };
            } else {
                selection = "applicationId = ? AND bundlename = ? AND name = ?";
                selectionArgs = new String[]{String.valueOf(applicationId), bundlename, targetFqn};
            }
            // Rows arrive highest priority first, and the list keeps that order because rejected
            // rows are skipped, never reordered.
            cursor = database.query("TargetListener",
                    new String[] { "name", "componentKey",
                            "contextInputs" }, selection, selectionArgs, null,
                    null, "priority DESC");
            // The list is created inside try, so on failure the exception replaces any partial
            // result.
            listeners = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column 0 is name and column 1 is componentKey. They are passed first and second
                // to the TargetListener constructor, and the sub-key test below runs on the
                // componentKey value.
                bundlename = cursor.getString(0);
                String nameString = cursor.getString(1);
                byte[] contextInputs = cursor.getBlob(2);
                TargetListener listener;

                // MODULE keeps only rows whose componentKey ComponentTarget.hasSubKey accepts, and
                // BUNDLE keeps only the rest. Any other type skips every row and yields an empty
                // list, while a null componentType throws at the switch and is wrapped as a
                // ClientException.
                switch (componentType) {
                    case MODULE:
                        if (ComponentTarget.hasSubKey(nameString)) {
                            listener = new TargetListener(bundlename, nameString, contextInputs);
                        } else {
                            continue;
                        }
                        break;
                    case BUNDLE:
                        if (!ComponentTarget.hasSubKey(nameString)) {
                            listener = new TargetListener(bundlename, nameString, contextInputs);
                        } else {
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                listeners.add(listener);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listeners;
    }

    public Map<String, TargetListener> getTargetListenersByComponentKey(boolean isSaved, Integer applicationId, String componentKey)
            throws ClientException {
        String logMessage = buildLogMessage("getTargetListenersByComponentKey", applicationId, null, componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        String nameString;
        Map<String, TargetListener> listeners;
        try {
            String selection = "applicationId = ? AND componentKey = ?";
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };

            // Unlike getTargetListener, this query honours isSaved through
            // TargetListenerSchema.tableName.
            cursor = database.query(TargetListenerSchema.tableName(isSaved), new String[] { "name",
                    "contextInputs" }, selection, selectionArgs, null, null, "priority DESC");
            listeners = new HashMap<>();
            while (cursor.moveToNext()) {
                nameString = cursor.getString(0);
                byte[] contextInputs = cursor.getBlob(1);
                // Here the name goes first and the componentKey argument second in the constructor
                // call.
                TargetListener listener = new TargetListener(nameString, componentKey, contextInputs);
                // Keyed by name: if two rows share a name, the later one in priority DESC order,
                // the lower priority, replaces the earlier. A HashMap keeps no iteration order, so
                // the sort only matters in that case.
                listeners.put(nameString, listener);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listeners;
    }

    @SneakyThrows
    public TargetTrigger getTargetTrigger(Integer applicationId, String componentKey, String name) {
        String logMessage = buildLogMessage("getTargetTrigger", applicationId, null, componentKey, null);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        TargetTrigger entry = null;
        try {
            // Reads the fixed-name table and only its first matching row; returns null when that
            // name is not stored for the component.
            cursor = database.query("TargetTrigger", new String[] { "name",
                    "contextOutputs" }, "applicationId = ? AND componentKey = ? AND name = ?",
                    new String[] { String.valueOf(applicationId), componentKey, name }, null, null, null);

            if (cursor.moveToFirst()) {
                String nameString = cursor.getString(0);
                byte[] contextOutputs = cursor.getBlob(1);
                entry = new TargetTrigger(nameString, contextOutputs);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    public List<TargetTrigger> getTargetTriggers(Integer applicationId, String componentKey) throws ClientException {
        String logMessage = buildLogMessage("getTargetTriggers", applicationId, null, componentKey, null);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        String nameString;
        List<TargetTrigger> entries;

        try {
            // Same fixed-name table, returning all rows of the component in cursor order with no
            // ORDER BY; no match gives an empty list.
            cursor = database.query("TargetTrigger", new String[] { "name",
                    "contextOutputs" }, "applicationId = ? AND componentKey = ?",
                    new String[] { String.valueOf(applicationId), componentKey }, null, null, null);
            entries = new ArrayList<>();
            while (cursor.moveToNext()) {
                nameString = cursor.getString(0);
                byte[] contextOutputs = cursor.getBlob(1);
                TargetTrigger entry = new TargetTrigger(nameString, contextOutputs);
                entries.add(entry);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    public Map<Integer, List<BoListener>> getUpdateListeners() throws ClientException {
        // Same query as getDeleteListeners but on the update flag, so a listener with both flags
        // set appears in both maps.
        return findEntryChangeListeners("updateListener = ?", new String[] { String.valueOf(SqlUtils.toInt(true)) });
    }

    public Map<String, TargetTrigger> getTargetTriggersByComponentKey(boolean isSaved, Integer applicationId, String componentKey)
            throws ClientException {
        String logMessage = buildLogMessage("getTargetTriggersByComponentKey", applicationId, null,
                componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        Cursor cursor = null;
        String nameString;
        Map<String, TargetTrigger> triggers;
        try {
            cursor = database.query(TargetTriggerSchema.tableName(isSaved), new String[] { "name",
                            "contextOutputs" },
                    "applicationId = ? AND componentKey = ?",
                    new String[] { String.valueOf(applicationId), componentKey }, null, null, null);
            // Keyed by name; a repeated name keeps the last row the cursor returns, and this query
            // has no ORDER BY to fix which one that is.
            triggers = new HashMap<>();
            while (cursor.moveToNext()) {
                nameString = cursor.getString(0);
                byte[] contextOutputs = cursor.getBlob(1);
                TargetTrigger trigger = new TargetTrigger(nameString, contextOutputs);
                triggers.put(nameString, trigger);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return triggers;
    }

    public void insertOrUpdateEntryChangeListeners(boolean isSaved, Integer applicationId, String bundleName, List<BoListener> boListeners)
            throws ClientException {

        // A null list is a no-op, and an empty list writes nothing as well.
        if (boListeners == null) {
            return;
        }
        // Each listener is a separate replace with no transaction, so a failure part-way leaves
        // the earlier listeners written. The applicationId argument is used for every row, while
        // componentKey and bundle name come from each listener.
        for (BoListener boListener : boListeners) {
            upsertEntryChangeListener(isSaved, applicationId, boListener.getComponentKey(),boListener.getBundleName(),
                    boListener.getSequence(), boListener.isUpdate(),
                    boListener.isDelete(), boListener.getScript(), boListener.isEmitEvents());
        }
    }

    public void insertOrUpdateConfiguration(boolean isSaved, Integer applicationId, String componentKey, String bundleName,
                                            Map<String, Settings> settingMap) throws ClientException {
        String logMessage = buildLogMessage("insertOrUpdateConfiguration", applicationId, bundleName,
                componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        ContentValues cv = new ContentValues();
        try {
            cv.put("componentKey", componentKey);
            cv.put("applicationId", applicationId);
            cv.put("bundlename", bundleName);
            // The whole settings map is packed into one configs blob through ConfigBundle, the
            // form getConfiguration decodes.
            cv.put("configs", new ConfigBundle(settingMap).toBytes());
            database.replace(ConfigurationSchema.tableName(isSaved), null, cv);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        } finally {
            cv.clear();
        }
    }

    public void insertOrUpdateFlow(boolean isSaved, Integer applicationId, String componentKey, String bundleName, Pool pool) throws ClientException {
        String logMessage = buildLogMessage("insertOrUpdateFlow", applicationId, bundleName, componentKey,
                isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        ContentValues cv = new ContentValues();
        // A null pool skips the write without any exception and leaves any stored flow as it was.
        if (pool != null) {
            try {
                cv.put("componentKey", componentKey);
                cv.put("applicationId", applicationId);
                cv.put("bundlename", bundleName);
                // Pool.toBytes runs inside try, so a serialization failure is wrapped as a
                // ClientException just like a SQL failure.
                cv.put("data", pool.toBytes());

                database.replace(FlowSchema.tableName(isSaved), null, cv);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                        + OpsLogger.describeException(e), logTags, e);
            } finally {
                cv.clear();
            }

        }
    }

    public void insertOrUpdateTargetListeners(boolean isSaved, Integer applicationId,
                                              String componentKey,String bundleName, Short priority, Map<String, TargetListener> listeners) throws ClientException {
        String logMessage = buildLogMessage("insertOrUpdateTargetListeners", applicationId, bundleName,
                componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        ContentValues cv = new ContentValues();
        // Writes one row per map entry, named by the entry's key; every row shares the same
        // component, bundle and priority, which the readers sort on.
        for (Map.Entry<String, TargetListener> listener : listeners.entrySet()) {
            try {
                cv.put("name", listener.getKey());
                cv.put("componentKey", componentKey);
                cv.put("bundlename", bundleName);
                cv.put("applicationId", applicationId);
                // A null priority is stored as NULL, and SQLite puts NULLs after all other values
                // in the readers' priority DESC order.
                cv.put("priority", priority);
                cv.put("contextInputs", listener.getValue().toBytes());

                database.replace(TargetListenerSchema.tableName(isSaved), null, cv);

            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                        + OpsLogger.describeException(e), logTags, e);
            } finally {
                // Clearing in finally lets the next entry reuse the single ContentValues without
                // carrying over its columns.
                cv.clear();
            }
        }
    }

    public void insertOrUpdateTargetTriggers(boolean isSaved, Integer applicationId,
                                             String componentKey,String bundleName,  Map<String, TargetTrigger> triggers) throws ClientException {
        String logMessage = buildLogMessage("insertOrUpdateTargetTriggers", applicationId, bundleName,
                componentKey, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        ContentValues cv = new ContentValues();
        // Writes one row per entry with the map key as name. Triggers store no priority, so the
        // readers return them unsorted.
        for (Map.Entry<String, TargetTrigger> trigger : triggers.entrySet()) {
            try {
                cv.put("name", trigger.getKey());
                cv.put("componentKey", componentKey);
                cv.put("applicationId", applicationId);
                cv.put("bundlename", bundleName);
                // Serialization runs inside try, so its failure is wrapped as a ClientException
                // and stops the loop with earlier triggers already written.
                cv.put("contextOutputs", trigger.getValue().toBytes());

                database.replace(TargetTriggerSchema.tableName(isSaved), null, cv);

            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                        + OpsLogger.describeException(e), logTags, e);
            } finally {
                cv.clear();
            }
        }
    }

    /* (non-Javadoc)
     * @see dataaccess.DataStore#clear()
     */
    @Override
    public void clear() throws ClientException {
        try {
            // Empties both variants of all five tables one statement at a time, with no
            // transaction of its own, so a failure leaves the tables before it already empty. The
            // error message uses the name resetAll.
            database.execSQL(ConfigurationSchema.deleteAllSql(false));
            database.execSQL(ConfigurationSchema.deleteAllSql(true));

            database.execSQL(TargetListenerSchema.deleteAllSql(false));
            database.execSQL(TargetListenerSchema.deleteAllSql(true));

            database.execSQL(TargetTriggerSchema.deleteAllSql(false));
            database.execSQL(TargetTriggerSchema.deleteAllSql(true));

            database.execSQL(FlowSchema.deleteAllSql(false));
            database.execSQL(FlowSchema.deleteAllSql(true));

            database.execSQL(BusinessObjectEntryChangeListenerSchema.deleteAllSql(false));
            database.execSQL(BusinessObjectEntryChangeListenerSchema.deleteAllSql(true));
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    public void deleteEntryChangeListeners(boolean isSaved, Integer applicationId, String bundleName) throws ClientException {
        String logMessage = buildLogMessage("deleteBusinessObjectEntryChangeListeners", applicationId, bundleName, null, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            // Removes every entry-change listener row of the bundle for that application in the
            // chosen variant; matching no rows is not an error.
            database.delete(BusinessObjectEntryChangeListenerSchema.tableName(isSaved), "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundleName});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    public void deleteConfigurations(boolean isSaved, Integer applicationId, String bundleName) throws ClientException {
        String logMessage = buildLogMessage("deleteConfigurations", applicationId, bundleName, null, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            // Deletes by bundle, not by component, so all configurations the bundle wrote go at
            // once.
            database.delete(ConfigurationSchema.tableName(isSaved), "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundleName});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    public void deleteFlows(boolean isSaved, Integer applicationId, String bundleName) throws ClientException {
        String logMessage = buildLogMessage("deleteFlows", applicationId, bundleName, null, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            // Bundle-wide delete in the chosen variant; an absent bundle simply removes nothing.
            database.delete(FlowSchema.tableName(isSaved), "applicationId = ? AND bundlename = ?",
                    new String[] { String.valueOf(applicationId), bundleName });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    public void deleteTargetListeners(boolean isSaved, Integer applicationId, String bundleName) throws ClientException {
        String logMessage = buildLogMessage("deleteTargetListeners", applicationId, bundleName, null, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            // Bundle-wide delete; the priority stored with each row plays no part.
            database.delete(TargetListenerSchema.tableName(isSaved), "applicationId = ? AND bundlename = ?",
                    new String[] { String.valueOf(applicationId), bundleName });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    public void deleteTargetTriggers(boolean isSaved, Integer applicationId, String bundleName) throws ClientException {
        String logMessage = buildLogMessage("deleteTargetTriggers", applicationId, bundleName, null, isSaved);
        OpsLogger.debug(logTags, logMessage, LogTarget.CONSOLE_ONLY, this.getClass());

        try {
            // Bundle-wide delete of triggers in the chosen variant, mirroring
            // deleteTargetListeners.
            database.delete(TargetTriggerSchema.tableName(isSaved), "applicationId = ? AND bundlename = ?",
                    new String[] { String.valueOf(applicationId), bundleName });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. "
                    + OpsLogger.describeException(e), logTags, e);
        }
    }

    /**
     * Helper for building the logging messages for data access.
     *
     * @param operation The operation
     * @param applicationId The application id
     * @param bundleName  The bundle name
     * @param componentKey The component key
     * @param tmpTable The temp table flag
     * @return the string
     */
    protected String buildLogMessage(final String operation, final Integer applicationId, String bundleName, final String componentKey,
            final Boolean tmpTable) {

        // For example, getFlow, 7, null, k, true builds getFlow(applicationId=7, componentKey=k,
        // tmpTable=true), and a null operation leaves only the bracketed part.
        StringBuilder builder = new StringBuilder();

        if (operation != null) {
            builder.append(operation);
        }
        builder.append("(").append("applicationId").append("=");
        if (applicationId != null) {
            builder.append(applicationId);
        } else {
            // A null id leaves applicationId= with nothing after it, so the label is printed
            // whether or not an id exists.
            builder.append("");
        }

        // if bundle specified append its name
        if (bundleName != null) {
            builder.append(",").append(" ").append("bundlename")
                    .append("=").append(bundleName);
        }
        // check if entry component key
        if (componentKey != null) {
            builder.append(",").append(" ").append("componentKey").append("=").append(componentKey);
        }
        // check if tmp table flag given
        if (tmpTable != null) {
            // The isSaved flag appears under the label tmpTable, and because the parameter is a
            // Boolean, callers with no table variant pass null to leave it out.
            builder.append(",").append(" ").append("tmpTable").append("=").append(tmpTable);
        }
        builder.append(")");
        return builder.toString();
    }
}
