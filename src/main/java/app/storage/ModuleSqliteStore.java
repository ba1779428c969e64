/*
 * Persists the module rows of configuration bundles in SQLite, in a live table and a temporary
 * staging table selected by the isTmpTable flag. Each module's configuration, target listeners,
 * target triggers, flow and entry listeners go to the inherited listener store, keyed by a
 * component key built from the bundle and module names. Writes enter through updateBundleDetails,
 * which stores the module row and then each non-null category. updateBundleState promotes a
 * bundle: it reads every staged module and its data, deletes the bundle's live module rows, and
 * rewrites each module into the live tables. Failures caught here are rethrown as ClientException
 * with code PersistenceSqliteError.
 */
package app.storage;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.BoListener;
import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.ModuleKind;
import app.config.ModuleTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.BundleAccess;
import db.schema.ModuleSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModuleSqliteStore extends BusinessObjectListenerStore implements BundleAccess {

    /**
     * Log tags attached to every debug line and every ClientException raised in this class.
     */
    private final List<String> logTags3 = LogTags.of("Dataaccess", "ApplicationDataDB");


    public ModuleSqliteStore(SQLiteDatabase database) {
        super(database);
        // Runs the create statement once for the live table and once for the temporary table, so
        // both exist before any query.
        createModuleTables();
    }


    /**
     * Writes a single module row into the live or temporary table. It touches only the module
     * table; the module's other data is written by updateBundleDetails.
     */
    private void writeModule(boolean isTmpTable,
                             Integer applicationId, String bundleName, String moduleName,
                             ModuleKind moduleKind, String parentModuleName, Short priority) throws ClientException {
        String action = buildLogMessage("insertOrUpdateModule", applicationId, bundleName, moduleName, isTmpTable);
        OpsLogger.debug(logTags3, action, LogTarget.CONSOLE_ONLY, getClass());
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("modulename", moduleName);
            contentValues.put("bundlename", bundleName);
            contentValues.put("applicationId", applicationId);
            // The kind is stored as its integer code, and readModule turns that code back into a
            // ModuleKind with fromCode.
            contentValues.put("moduleType", Integer.valueOf(moduleKind.code));
            contentValues.put("parentModulename", parentModuleName);
            contentValues.put("priority", priority);

            // replace inserts the row, or replaces an existing row that clashes with it on a
            // unique key defined in ModuleSchema.
            database.replace(ModuleSchema.tableName(isTmpTable), null, contentValues);

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        } finally {
            contentValues.clear();
        }
    }


    private void createModuleTables() {
        database.execSQL(ModuleSchema.createTableSql(false));
        database.execSQL(ModuleSchema.createTableSql(true));
    }


    @Override
    public ConfigBundle getBundle(Integer applicationId, String bundleName, String moduleName) {
        // Reads the configuration from the live side (flag false), under the key built from bundle
        // and module name.
        return super.getConfiguration(false, applicationId, ComponentTarget.buildComponentKey(bundleName, moduleName));
    }

    
    /**
     * Copies a whole staged bundle into the live tables. All staged data is gathered first, then
     * the live module rows are removed, then each module is rewritten with its data. A module
     * whose data is missing in one category keeps a null entry, and that category is left
     * unwritten for it.
     */
    @Override
    public void updateBundleState(Integer applicationId, String bundleName, short priority) throws ClientException {
        String action = buildLogMessage("commitBundleUpdate", applicationId, bundleName, null, null);
        OpsLogger.debug(logTags3, action, LogTarget.CONSOLE_ONLY, getClass());

        try {
            // Six parallel lists hold one entry per module at the same index, so every read
            // finishes before the live module rows are deleted.
            List<ModuleTarget> modules = new ArrayList<>();
            List<Map<String, Settings>> configurations = new ArrayList<>();
            List<Map<String, TargetListener>> targetListeners = new ArrayList<>();
            List<Map<String, TargetTrigger>> targetTriggers = new ArrayList<>();
            List<Pool> flows = new ArrayList<>();
            List<List<BoListener>> entryChangeListeners = new ArrayList<>();

            for (String moduleName : getModuleNames(true, applicationId, bundleName)) {
                ModuleTarget moduleTarget = readModule(true, applicationId, bundleName, moduleName);
                modules.add(moduleTarget);

                ConfigBundle config = super.getConfiguration(true, applicationId, moduleTarget.getComponentKey());
                // A missing configuration is kept as null so the indexes stay aligned;
                // updateBundleDetails then skips the configuration write for that module.
                configurations.add(config != null ? config.getEntries() : null);

                targetListeners.add(
                        super.getTargetListenersByComponentKey(true, applicationId, moduleTarget.getComponentKey()));

                targetTriggers.add(
                        super.getTargetTriggersByComponentKey(true, applicationId, moduleTarget.getComponentKey()));

                flows.add(
                        super.getFlow(true, applicationId, moduleTarget.getComponentKey()));

                entryChangeListeners.add(
                        super.getEntryListenersByComponentKey(true, applicationId, moduleTarget.getComponentKey()));
            }

            // Deletes the bundle's live module rows before rewriting. A module that exists only in
            // the live table is not written back, so its module row is gone afterwards.
            updateBundleFlag(false, applicationId, bundleName);

            int max = modules.size();
            for (int i = 0; i < max; i++) {
                ModuleTarget moduleTarget = modules.get(i);
                // Every module receives the priority passed to this method, not the priority
                // stored in its staged row.
                updateBundleDetails(false, applicationId, bundleName,
                        moduleTarget.getModuleName(), moduleTarget.getParentName(),
                        moduleTarget.getModuleType(), priority,
                        configurations.get(i), targetListeners.get(i),
                        targetTriggers.get(i), flows.get(i), entryChangeListeners.get(i));
            }

        } catch (Exception e) {
            // A ClientException thrown by any inner call is also caught here and wrapped a second
            // time.
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        }
    }


    /**
     * Lists the names of all modules of one bundle in the chosen table, in whatever order SQLite
     * returns them. The result is empty when the bundle has no rows.
     */
    public List<String> getModuleNames(boolean isTmpTable, Integer applicationId, String bundleName) throws ClientException {
        String action = buildLogMessage("getModuleNamesAll", applicationId, bundleName, null, null);
        OpsLogger.debug(logTags3, action, LogTarget.CONSOLE_ONLY, getClass());
        List<String> moduleNames = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = database.query(ModuleSchema.tableName(isTmpTable),
                    new String[] { "modulename" },
                    "applicationId = ? AND bundlename = ?",
                    new String[] { String.valueOf(applicationId), bundleName },
                    null, null, null);

            while (cursor.moveToNext()) {
                moduleNames.add(cursor.getString(0));
            }

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return moduleNames;
    }


    /**
     * Loads one module row, or returns null when no row matches the application, bundle and module
     * name. A failure is thrown as a ClientException even though the signature does not declare
     * it.
     */
    public ModuleTarget readModule(boolean isTmpTable,
                                   Integer applicationId, String bundleName, String moduleName) {

        String action = buildLogMessage("readModule", applicationId, bundleName, moduleName, isTmpTable);
        OpsLogger.debug(logTags3, action, LogTarget.CONSOLE_ONLY, getClass());

        Cursor cursor = null;

        try {
            cursor = database.query(ModuleSchema.tableName(isTmpTable),
                    new String[] {
                            "modulename",
                            "applicationId",
                            "moduleType",
                            "priority",
                            "parentModulename" },
                    "applicationId = ? AND bundlename = ? AND modulename = ? ",
                    new String[] { String.valueOf(applicationId), bundleName, moduleName },
                    null, null, null);

            // Only the first matching row is used, and indexes 0 to 4 follow the projection order
            // above. The application id comes from the row; the bundle name comes from the
            // argument because it is not projected.
            if (cursor.moveToFirst()) {
                return new ModuleTarget(
                        bundleName,
                        cursor.getString(0),
                        cursor.getInt(1),
                        ModuleKind.fromCode(cursor.getInt(2)),
                        cursor.getInt(3),
                        cursor.getString(4));
            }

        } catch (Exception e) {
            // sneakyThrow lets the checked ClientException leave this method unchanged; the throw
            // keyword tells the compiler the catch block ends here.
            throw sneakyThrow(new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when the cursor is empty.
        return null;
    }


    @Override
    public ModuleTarget getBundleVersion(Integer applicationId, String bundleName, String moduleName) {
        // Reads the module row from the live table only.
        return readModule(false, applicationId, bundleName, moduleName);
    }


    @Override
    public Pool getBundleStatus(Integer applicationId, String bundleName, String moduleName) {
        return super.getFlow(false, applicationId, ComponentTarget.buildComponentKey(bundleName, moduleName));
    }


    @Override
    public void clear() throws ClientException {
        try {
            // Clears the inherited tables first; if that throws, both module tables keep their
            // rows.
            super.clear();
            database.execSQL(ModuleSchema.deleteAllSql(false));
            database.execSQL(ModuleSchema.deleteAllSql(true));

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        }
    }


    @Override
    public TargetTrigger getBundleReference(
            Integer applicationId, String bundleName, String moduleName, String referenceName) {
        // No table flag is passed here, so which side is read is decided by the inherited store.
        return super.getTargetTrigger(applicationId, ComponentTarget.buildComponentKey(bundleName, moduleName), referenceName);
    }


    @Override
    public void updateBundleFlag(boolean isTmpTable, Integer applicationId, String bundleName) throws ClientException {
        String action = buildLogMessage("deleteModules", applicationId, bundleName, null, isTmpTable);
        OpsLogger.debug(logTags3, action, LogTarget.CONSOLE_ONLY, getClass());

        try {
            database.delete(ModuleSchema.tableName(isTmpTable),
                    "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundleName});

        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        }
    }


    /**
     * Stores one module and its data in the live or temporary tables. The module row is written
     * first, then each category that is not null, each through the inherited insert-or-update
     * method for that category. A null argument leaves that category's stored data as it was.
     */
    @Override
    public void updateBundleDetails(boolean isTmpTable,
                                    Integer applicationId, String bundleName, String moduleName,
                                    String parentModuleName, ModuleKind moduleKind, Short priority,
                                    Map<String, Settings> configurations,
                                    Map<String, TargetListener> targetListeners,
                                    Map<String, TargetTrigger> targetTriggers,
                                    Pool flows,
                                    List<BoListener> entryChangeListeners) throws ClientException {

        try {
            String componentKey = ComponentTarget.buildComponentKey(bundleName, moduleName);

            writeModule(isTmpTable, applicationId, bundleName, moduleName, moduleKind, parentModuleName, priority);

            if (configurations != null) {
                super.insertOrUpdateConfiguration(isTmpTable, applicationId, componentKey, bundleName, configurations);
            }

            if (targetListeners != null) {
                super.insertOrUpdateTargetListeners(
                        isTmpTable, applicationId, componentKey, bundleName, priority, targetListeners);
            }

            if (targetTriggers != null) {
                super.insertOrUpdateTargetTriggers(isTmpTable, applicationId, componentKey, bundleName, targetTriggers);
            }

            if (flows != null) {
                super.insertOrUpdateFlow(isTmpTable, applicationId, componentKey, bundleName, flows);
            }

            if (entryChangeListeners != null) {
                // Entry change listeners are stored under the bundle name, not under the module's
                // component key.
                super.insertOrUpdateEntryChangeListeners(isTmpTable, applicationId, bundleName, entryChangeListeners);
            }

        } catch (Exception e) {
            // The log message is built only when something fails, under its own action name.
            String action = buildLogMessage(
                    "insertOrUpdateModuleMetadata", applicationId, bundleName, moduleName, isTmpTable);
            throw new ClientException(
                    ClientExceptionCode.PersistenceSqliteError,
                    action + " failed. " + OpsLogger.describeException(e),
                    logTags3, e);
        }
    }


    @Override
    public TargetListener getBundleManifest(
            Integer applicationId, String bundleName, String moduleName, String manifestName) {
        return super.getTargetListener(
                applicationId, ComponentTarget.buildComponentKey(bundleName, moduleName), manifestName);
    }


    /**
     * Returns the module-type target listeners whose target name starts with the given prefix. The
     * result is empty when the inherited lookup returns null.
     */
    @Override
    public List<TargetListener> listBundleManifests(
            Integer applicationId, String manifestNamePrefix, String referenceValue) {

        List<TargetListener> modules = new ArrayList<>();
        List<TargetListener> storedPools = super.getTargetListeners(
                applicationId, manifestNamePrefix, referenceValue, ComponentType.MODULE);

        if (storedPools != null) {
            for (TargetListener manifest : storedPools) {
                // Filters again on the name itself. For example, with the prefix "pay", a listener
                // named "payment" is kept and one named "repay" is dropped.
                if (manifest.getTargetName().startsWith(manifestNamePrefix)) {
                    modules.add(manifest);
                }
            }
        }

        return modules;
    }


    /**
     * Formats an action and its non-null arguments for logs and errors. For example,
     * ("readModule", 5, "b", null, true) gives "readModule(applicationId=5, bundlename=b,
     * tmpTable=true)". A null application id leaves "applicationId=" with nothing after it.
     */
    @Override
    protected String buildLogMessage(
            String action, Integer applicationId, String bundleName, String moduleName, Boolean isTmpTable) {
        StringBuilder builder = new StringBuilder();
        if (action != null) {
            builder.append(action);
        }
        builder.append("(");
        builder.append("applicationId=");

        if (applicationId != null) {
            builder.append(applicationId);
        } else {
            builder.append("");
        }

        if (bundleName != null) {
            builder.append(", ").append("bundlename=").append(bundleName);
        }

        if (moduleName != null) {
            builder.append(", ").append("modulename=").append(moduleName);
        }

        if (isTmpTable != null) {
            builder.append(", ").append("tmpTable=").append(isTmpTable);
        }

        return builder.append(")").toString();
    }


    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast never fails at run time. Callers infer T as
        // RuntimeException and need no throws clause.
        throw (T) thrown;
    }
}
