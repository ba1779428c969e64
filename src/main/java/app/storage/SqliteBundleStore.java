/*
 * Persists bundles in SQLite in two parallel tables, a regular one and a tmp one chosen by
 * BundleSchema.tableName(tmpTable), plus one sync timestamp per application, and delegates each
 * bundle's configuration, listeners, triggers, flow and entry-change listeners to the inherited
 * BusinessObjectListenerStore methods. saveProject with tmpTable true stages a bundle. remove
 * later reads the staged bundle and its component data, deletes the regular copy through
 * setEnabled(false, ...) and writes the staged data into the regular tables through
 * saveProject(false, ...). isEnabled and getStatus look at the tmp table, while getOwner,
 * getConfig and getSettings read regular data. Failures surface as ClientException with
 * PersistenceSqliteError.
 */
package app.storage;

import dataaccess.ProjectCatalog;
import sql.SqlUtils;
import app.config.BoListener;
import app.config.Bundle2;
import app.config.BundleType;
import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;
import db.schema.BundleSchema;
import app.codec.LogTags;
import app.codec.OpsLogger;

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
 * SQLite store of bundle rows, their pending (tmp table) copies and the per-application
 * bundle sync timestamps. Shared component data lives on {@link BusinessObjectListenerStore}.
 * Schema creation runs in the constructor.
 */
public class SqliteBundleStore extends BusinessObjectListenerStore implements ProjectCatalog {

    /**
     * Tag list shared by most log calls and exceptions here; remove and clear build a wider list
     * of their own.
     */
    private final List<String> logTags2 = LogTags.of("Dataaccess", "ApplicationDataDB");

    public SqliteBundleStore(SQLiteDatabase database) {
        super(database);
        // Runs after super so both bundle tables and BundleSyncTimestamp exist before any query.
        createTables();
    }

    private void insertBundle(boolean tmpTable, Integer applicationId, String bundlename,
                              BundleType bundleType, String parentBundlename, Boolean showInMainMenu, Short priority,
                              Boolean autoStart, String title, String version, String versionInfo) throws ClientException {
        String operationDescription = describeOperation("insertOrUpdateBundle", applicationId, bundlename, tmpTable);
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        ContentValues values = new ContentValues();
        try {
            values.put("bundlename", bundlename);
            values.put("applicationId", applicationId);
            // bundleType must be non-null because its code is read directly; a null fails here and
            // surfaces as a ClientException.
            values.put("bundleType", bundleType.code);
            values.put("parentBundlename", parentBundlename);
            values.put("showInMainMenu", showInMainMenu);
            values.put("priority", priority);
            values.put("autoStart", autoStart);
            values.put("title", title);
            values.put("version", version);
            values.put("versionInfo", versionInfo);
            // replace inserts, or on a key conflict in the chosen table replaces the whole row, so
            // saving the same bundle again overwrites it rather than adding a second row.
            database.replace(BundleSchema.tableName(tmpTable), null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            values.clear();
        }
    }

    /**
     * SneakyThrows lets the ClientException below escape from a method that declares no checked
     * exception.
     */
    @SneakyThrows
    private Bundle2 readBundle(boolean tmpTable, Integer applicationId, String bundlename) {
        String operationDescription = describeOperation("readBundle", applicationId, bundlename, tmpTable);
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        Cursor cursor = null;
        try {
            // Selects all columns and reads them back by position 0 to 9 in the order the Bundle2
            // constructor takes them, so the column order in BundleSchema has to match.
            cursor = database.query(BundleSchema.tableName(tmpTable), null,
                    "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundlename}, null, null, null);
            if (cursor.moveToFirst()) {
                Bundle2 bundle = new Bundle2(cursor.getString(0), cursor.getInt(1),
                        BundleType.fromCode(cursor.getInt(2)), cursor.getString(3),
                        SqlUtils.toBoolean(cursor.getInt(4)), cursor.getInt(5),
                        SqlUtils.toBoolean(cursor.getInt(6)), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9));
                return bundle;
            }
            // No matching row gives null, which isEnabled turns into false.
            return null;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the regular and the tmp bundle table and the timestamp table, whose primary key on
     * applicationId allows one row per application.
     */
    private void createTables() {
        database.execSQL(BundleSchema.createTableSql(false));
        database.execSQL(BundleSchema.createTableSql(true));
        database.execSQL("CREATE TABLE IF NOT EXISTS BundleSyncTimestamp (applicationId INTEGER NOT NULL, syncTimestamp INTEGER NOT NULL, PRIMARY KEY (applicationId));");
    }

    @Override
    public boolean isEnabled(Integer applicationId, String bundlename) {
        // True when a staged copy of the bundle exists in the tmp table; the regular table is not
        // consulted.
        return readBundle(true, applicationId, bundlename) != null;
    }

    @Override
    public List<TargetListener> listEntries(Integer applicationId, String bundlename) {
        // Reads through the inherited store with a null second argument and the BUNDLE component
        // type.
        return super.getTargetListeners(applicationId, null, bundlename, ComponentType.BUNDLE);
    }

    @Override
    public Pool getConfig(Integer applicationId, String bundlename) {
        // Reads the regular flow, not the staged one.
        return super.getFlow(false, applicationId, bundlename);
    }

    @Override
    public ConfigBundle getSettings(Integer applicationId, String bundlename) {
        // Reads the regular configuration, not the staged one.
        return super.getConfiguration(false, applicationId, bundlename);
    }

    @Override
    public Bundle2 getOwner(Integer applicationId, String bundlename) {
        return readBundle(false, applicationId, bundlename);
    }

    /**
     * Builds a log label: for example ("readBundle", 7, "main", true) gives
     * readBundle(applicationId=7, bundlename=main, tmpTable=true); a null applicationId leaves
     * nothing after applicationId=, while a null bundlename or tmpTable drops that part entirely.
     */
    protected String describeOperation(String operation, Integer applicationId, String bundlename, Boolean tmpTable) {
        StringBuilder builder = new StringBuilder();
        if (operation != null) {
            builder.append(operation);
        }
        builder.append("(");
        builder.append("applicationId=");
        if (applicationId != null) {
            builder.append(applicationId);
        } else {
            builder.append("");
        }
        if (bundlename != null) {
            builder.append(", bundlename=");
            builder.append(bundlename);
        }
        if (tmpTable != null) {
            builder.append(", tmpTable=");
            builder.append(tmpTable);
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Writes the bundle row first and then each component map that is non-null into the table set
     * chosen by tmpTable; a null map is skipped and rows already stored for it stay. No
     * transaction is opened here, so a failure partway leaves the earlier writes in place before
     * it is wrapped as a ClientException.
     */
    @Override
    public void saveProject(boolean tmpTable, Integer applicationId, String bundlename, BundleType bundleType,
                                       String parentBundlename, Boolean showInMainMenu, Short priority, Boolean autoStart,
                                       String title, String version, String versionInfo, Map<String, Settings> configEntries,
                                       Map<String, TargetListener> targetListeners, Map<String, TargetTrigger> targetTriggers,
                                       Pool flow, List<BoListener> entryChangeListeners) throws ClientException {
        String operationDescription = describeOperation("insertOrUpdateBundleMetadata", applicationId, bundlename, tmpTable);
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        try {
            insertBundle(tmpTable, applicationId, bundlename, bundleType, parentBundlename, showInMainMenu, priority, autoStart, title, version, versionInfo);
            if (configEntries != null) {
                // Configuration, listeners, triggers and flow are keyed by the component key built
                // from the bundle name with a null second part, while entry-change listeners take
                // the bundle name directly.
                super.insertOrUpdateConfiguration(tmpTable, applicationId, ComponentTarget.buildComponentKey(bundlename, null), bundlename, configEntries);
            }
            if (targetListeners != null) {
                // The bundle priority is passed along with the listeners as well.
                super.insertOrUpdateTargetListeners(tmpTable, applicationId, ComponentTarget.buildComponentKey(bundlename, null), bundlename, priority, targetListeners);
            }
            if (targetTriggers != null) {
                super.insertOrUpdateTargetTriggers(tmpTable, applicationId, ComponentTarget.buildComponentKey(bundlename, null), bundlename, targetTriggers);
            }
            if (flow != null) {
                super.insertOrUpdateFlow(tmpTable, applicationId, ComponentTarget.buildComponentKey(bundlename, null), bundlename, flow);
            }
            if (entryChangeListeners != null) {
                super.insertOrUpdateEntryChangeListeners(tmpTable, applicationId, bundlename, entryChangeListeners);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        }
    }

    @Override
    public Bundle2 getStatus(Integer applicationId, String bundlename) {
        // Same tmp-table lookup as isEnabled, but returns the staged row itself.
        return readBundle(true, applicationId, bundlename);
    }

    /** Moves a bundle and its component data from the tmp tables into the regular tables. */
    @Override
    public void remove(Integer applicationId, String bundlename) throws ClientException {
        String operationDescription = "commitBundleUpdate(applicationId=" + applicationId + ", bundlename=" + bundlename + ")";
        List<String> localTags = LogTags.of("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO");
        OpsLogger.debug(localTags, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        try {
            // With no staged bundle nothing is changed and the call returns normally.
            Bundle2 pendingBundle = readBundle(true, applicationId, bundlename);
            if (pendingBundle != null) {
                // All staged component data is read before anything is deleted, because
                // setEnabled(false, ...) below removes the regular copies and the staged data is
                // then the only source.
                ConfigBundle pendingConfig = super.getConfiguration(true, applicationId, pendingBundle.getBundleName());
                // A missing staged configuration becomes null, so saveProject skips it and the
                // bundle ends with no configuration, since setEnabled has already cleared the old
                // one.
                Map<String, Settings> configEntries = pendingConfig != null ? pendingConfig.getEntries() : null;
                Map<String, TargetListener> targetListeners = super.getTargetListenersByComponentKey(true, applicationId, pendingBundle.getBundleName());
                Map<String, TargetTrigger> targetTriggers = super.getTargetTriggersByComponentKey(true, applicationId, pendingBundle.getBundleName());
                Pool pool = super.getFlow(true, applicationId, pendingBundle.getBundleName());
                List<BoListener> entryChangeListeners = super.getEntryListenersByComponentKey(true, applicationId, pendingBundle.getBundleName());
                // Clears the regular bundle row and all its component rows so components absent
                // from the staged set do not survive; the staged rows are left in place by this
                // method.
                setEnabled(false, applicationId, bundlename);
                // The int priority is narrowed to short for saveProject, so a value above 32767
                // such as 40000 becomes -25536; a null priority throws and is wrapped below.
                saveProject(false, applicationId, bundlename, pendingBundle.getBundleType(),
                        pendingBundle.getParentName(), pendingBundle.getShowInMainMenu(),
                        pendingBundle.getPriority().shortValue(), pendingBundle.getAutoStart(), pendingBundle.getTitle(),
                        pendingBundle.getVersion(), pendingBundle.getVersionInfo(), configEntries, targetListeners,
                        targetTriggers, pool, entryChangeListeners);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed." + OpsLogger.describeException(e), localTags, e);
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Inherited component data is cleared first; if that throws, the bundle and timestamp
            // rows are kept.
            super.clear();
            database.execSQL(BundleSchema.deleteAllSql(false));
            database.execSQL(BundleSchema.deleteAllSql(true));
            // Runs after both bundle tables are emptied, so a failure here leaves the bundle
            // tables already empty.
            database.execSQL("DELETE FROM BundleSyncTimestamp;");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed." + OpsLogger.describeException(e),
                    LogTags.of("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO"), e);
        }
    }

    /**
     * Picks the auto-start bundle with the highest priority across all applications from the table
     * named Bundle; ties have no fixed order and no match gives null.
     */
    @SneakyThrows
    @Override
    public Bundle2 getDefault() throws ClientException {
        Cursor cursor = null;
        try {
            cursor = database.query("Bundle", null, "autoStart = ?",
                    new String[]{String.valueOf(SqlUtils.toInt(true))}, null, null, "priority DESC");
            if (cursor.moveToFirst()) {
                Bundle2 bundle = new Bundle2(cursor.getString(0), cursor.getInt(1),
                        BundleType.fromCode(cursor.getInt(2)), cursor.getString(3),
                        SqlUtils.toBoolean(cursor.getInt(4)), cursor.getInt(5),
                        SqlUtils.toBoolean(cursor.getInt(6)), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9));
                return bundle;
            }
            return null;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getAutoStartBundle() failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public TargetTrigger getSetting(Integer applicationId, String bundlename, String setting) {
        // Looks up one trigger of the bundle by name through the inherited store.
        return super.getTargetTrigger(applicationId, bundlename, setting);
    }

    /**
     * Stores an application's sync timestamp; the applicationId primary key makes replace
     * overwrite an earlier value, so each application keeps only its latest timestamp.
     */
    @Override
    public void setOwner(Integer applicationId, Long syncTimestamp) throws ClientException {
        String operationDescription = "insertOrUpdateBundleSyncTimestamp(applicationId=" + applicationId + ", syncTimestamp=" + syncTimestamp + ")";
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        ContentValues values = new ContentValues();
        try {
            values.put("applicationId", applicationId);
            values.put("syncTimestamp", syncTimestamp);
            database.replace("BundleSyncTimestamp", null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            values.clear();
        }
    }

    /**
     * Deletes the bundle row, then its entry-change listeners, configurations, flows, target
     * listeners and target triggers, all from the table set chosen by tmpTable; missing rows are
     * not an error. A failure after the first delete leaves the remaining rows in place.
     */
    @Override
    public void setEnabled(boolean tmpTable, Integer applicationId, String bundlename) throws ClientException {
        String operationDescription = describeOperation("deleteBundle", applicationId, bundlename, tmpTable);
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        try {
            database.delete(BundleSchema.tableName(tmpTable), "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundlename});
            super.deleteEntryChangeListeners(tmpTable, applicationId, bundlename);
            super.deleteConfigurations(tmpTable, applicationId, bundlename);
            super.deleteFlows(tmpTable, applicationId, bundlename);
            super.deleteTargetListeners(tmpTable, applicationId, bundlename);
            super.deleteTargetTriggers(tmpTable, applicationId, bundlename);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        }
    }

    /**
     * Returns the direct children of parentBundlename within one application from the table named
     * Bundle, in no fixed order, or an empty list when there are none.
     */
    @Override
    public List<Bundle2> listPending(Integer applicationId, String parentBundlename) throws ClientException {
        String operationDescription = "getChildBundles(applicationId=" + applicationId + ", parentBundlename=" + parentBundlename + ")";
        OpsLogger.debug(logTags2, operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        Cursor cursor = null;
        try {
            cursor = database.query("Bundle", null, "applicationId = ? AND parentBundlename = ?",
                    new String[]{String.valueOf(applicationId), parentBundlename}, null, null, null);
            List<Bundle2> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Same positional column mapping as readBundle, with explicit boxing.
                result.add(new Bundle2(cursor.getString(0), Integer.valueOf(cursor.getInt(1)),
                        BundleType.fromCode(cursor.getInt(2)), cursor.getString(3),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(4))), Integer.valueOf(cursor.getInt(5)),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(6))), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9)));
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every bundle flagged showInMainMenu from all applications, highest priority first.
     */
    @Override
    public List<Bundle2> listRoots() throws ClientException {
        OpsLogger.debug(logTags2, "getMainMenuBundles()", LogTarget.CONSOLE_ONLY, getClass());
        Cursor cursor = null;
        try {
            cursor = database.query("Bundle", null, "showInMainMenu = ?",
                    new String[]{String.valueOf(SqlUtils.toInt(true))}, null, null, "priority DESC");
            List<Bundle2> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(new Bundle2(cursor.getString(0), Integer.valueOf(cursor.getInt(1)),
                        BundleType.fromCode(cursor.getInt(2)), cursor.getString(3),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(4))), Integer.valueOf(cursor.getInt(5)),
                        Boolean.valueOf(SqlUtils.toBoolean(cursor.getInt(6))), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9)));
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getMainMenuBundles() failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<TargetTrigger> listVersions(Integer applicationId, String bundlename) throws ClientException {
        // Returns all triggers of the bundle from the inherited store.
        return super.getTargetTriggers(applicationId, bundlename);
    }

    @Override
    public Map<Integer, Long> countByStatus() throws ClientException {
        OpsLogger.debug(logTags2, "getBundleSyncTimestamps()", LogTarget.CONSOLE_ONLY, getClass());
        Cursor cursor = null;
        try {
            cursor = database.query("BundleSyncTimestamp", null, null, null, null, null, null);
            Map<Integer, Long> result = new HashMap<>();
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getLong(1));
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getBundleSyncTimestamps() failed. " + OpsLogger.describeException(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public TargetListener findEntry(Integer applicationId, String bundlename, String listener) {
        // Looks up one target listener of the bundle by name through the inherited store.
        return super.getTargetListener(applicationId, bundlename, listener);
    }
}
