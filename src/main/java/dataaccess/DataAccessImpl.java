/*
 * Opens the app's SQLite databases and hands out the store objects built on them. The constructor
 * opens only the shared user and settings databases; unselect(username) imports saved files, then
 * opens that user's errors, application, business-object, master-data and blob databases and
 * builds every other store, and select(path) closes them again. Each getter refuses a store that
 * was never built. sync, open and rollback run the application-database transaction, while begin,
 * shutdown and restart run the business-object and master-data databases as a pair; init, quit and
 * clear wipe data in widening layers.
 */
package dataaccess;

import app.codec.InitMessages;
import app.codec.FeatureFlags;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.config.Bundle2;
import app.config.BundleType;
import app.config.LogTarget;
import app.config.StorageArea;
import app.config.StoragePaths;
import app.config.SyncIdentity;
import app.storage.ApplicationDataDbHelper;
import app.storage.BlobStorageDatabase;
import app.storage.BlobStorageOpenHelper;
import app.storage.BusinessObjectDatabase;
import app.storage.BusinessObjectOpenHelper;
import app.storage.BusinessObjectStore;
import app.storage.ErrorDatabase;
import app.storage.ErrorMessageStore;
import app.storage.GlobalPropertyOpenHelper;
import app.storage.GlobalPropertyStore;
import app.storage.MobileUserOpenHelper;
import app.storage.MobileUserStore;
import app.storage.ModuleSqliteStore;
import app.storage.ApplicationMetadataStore;
import app.storage.ApplicationPropertyStore;
import app.storage.PushMessageStore;
import app.storage.QueueUploadEntryDao;
import app.storage.SqliteBundleFileStore;
import app.storage.SqliteBundleStore;
import app.storage.SqliteContextStore;
import app.storage.VersionTrackingDatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.host.AppContext;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

public class DataAccessImpl implements ServiceClient {

	/**
	 * Per-user database opened through BusinessObjectOpenHelper; unlike masterDatabase, it is
	 * closed by select() and reopened by unselect().
	 */
	private SQLiteDatabase masterDataDatabase;
	private BusinessObjectOpenHelper masterDataDatabaseHelper;
	private ApplicationDataDbHelper applicationDatabaseHelper;
	private BusinessObjectDatabase businessObjectDatabaseHelper;
	private BlobStorageOpenHelper blobDatabaseHelper;
	private BusinessObjectAccess businessObjectAccess;
	private RecordAccess recordAccess;
	private SQLiteDatabase businessObjectDatabase;
	private SQLiteDatabase applicationDatabase;
	private SQLiteDatabase errorsDatabase;
	private ProjectReader applicationRecordAccess;
	private ProjectCatalog bundleAccess;
	private BundleAccess bundleDataAccess;
	private ResourceService fileAccess;
	private UserService metadataAccess;
	private SQLiteDatabase blobDatabase;
	private JobService blobAccess;
	private UserAccess userAccess;
	/**
	 * Shared by all users, opened once in the constructor and backing userAccess.
	 */
	private SQLiteDatabase commonDatabase;
	private ErrorsAccess errorsAccess;
	private ErrorDatabase errorsDatabaseHelper;
	/**
	 * Shared by all users, opened in the constructor and backing settingsAccess.
	 */
	private SQLiteDatabase masterDatabase;
	private ProjectWriter applicationDataAccess;
	private ProjectManager crossDatabaseAccess;
	private SettingsAccess settingsAccess;
	private AppContext appContext;
	
	/**
	 * Only the two user-independent databases open here, so every getter except getSchema() and
	 * getSettings() throws until unselect() has run.
	 */
	public DataAccessImpl(AppContext appContext, Context ctx) {
		OpsLogger.debug(LogTags.of("Init", "Dataaccess"), "Initializing Dataaaccess ..."
				, LogTarget.CONSOLE_ONLY, getClass());

		this.appContext = appContext;

		this.commonDatabase = this.openWriteAheadDatabase(new MobileUserOpenHelper(ctx));
		this.userAccess = new MobileUserStore(this.commonDatabase);

		this.masterDatabase = this.openWriteAheadDatabase(new GlobalPropertyOpenHelper(ctx));
		this.settingsAccess = new GlobalPropertyStore(this.masterDatabase);
	}

	/**
	 * Every database this class opens passes through here, so each one runs with write-ahead
	 * logging, which lets readers proceed while a writer is active.
	 */
	private SQLiteDatabase openWriteAheadDatabase(VersionTrackingDatabaseHelper dbHelper) {
		SQLiteDatabase result = dbHelper.getReadableDatabase();
		result.enableWriteAheadLogging();
		return result;
	}

	// Copies the user's database files into the database folder unless BusinessObject files are already there.
	private void copyDatabaseFiles(String internalFolder, String username) {
		File directory;
		// An empty folder means the platform's default database folder, taken as the parent of the
		// path it would give a database named BusinessObject.
		if (StringUtils.isEmpty(internalFolder)) {
			String path = this.appContext.getContext().getDatabasePath("BusinessObject").getAbsolutePath();
			directory = new File(path.substring(0, path.lastIndexOf(File.separator)));
		} else {
			directory = new File(internalFolder);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		// Any existing file whose name contains BusinessObject counts as already imported, so
		// repeat calls do nothing.
		if (directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return (name.contains("BusinessObject"));
			}
		}).length > 0) {
			return;
		}
		File externalPath;
		// When the flag check passes, the source is the user-named folder under the external files
		// directory; otherwise it is the one under internal files.
		if (FeatureFlags.parseBooleanOrDefault("false", true)) {
			externalPath = new File(appContext.getAppContext().getExternalFilesDir(null), username);
		} else {
			externalPath = new File(appContext.getAppContext().getFilesDir(), username);
		}

		try {
			this.appContext.getBridge().gatherTmpImport(directory, externalPath, username);
		} catch (Exception ex) {
			// copying is optional, failures are ignored
		}
	}

	/**
	 * Matches by substring, so the name appearing anywhere in the database path is enough; a null
	 * database never matches.
	 */
	private boolean isDatabaseAt(SQLiteDatabase db, String path) {
		return ((db != null) && (db.getPath().contains(path)));
	}

	@SneakyThrows
	private void requireAvailable(DataStore store, String storeName) {
		if (store == null) throw new ClientException(ClientExceptionCode.PersistenceInitializationError, InitMessages.notInitializedMessage(storeName), LogTags.of("Init", "Dataaccess"), null);
	}

	@Override
	public BusinessObjectAccess getQueryService() {
		this.requireAvailable(this.businessObjectAccess, BusinessObjectAccess.class.getSimpleName());
		return this.businessObjectAccess;
	}

	/**
	 * Begins a transaction on businessObjectDatabase and then on masterDataDatabase, so that
	 * shutdown() and restart() can finish them as a pair. The already-in-transaction
	 * ClientException is caught by the catch below and rewrapped, so callers see the failed
	 * message with it as the cause.
	 */
	@Override
	public void begin() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "beginBusinessObjectDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		try {
			if (this.inBusinessObjectDataTransaction()) {
				throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "DB(BusinessObject.db) is already in a transaction.", LogTags.of("Dataaccess"), null);
			}
			this.businessObjectDatabase.beginTransaction();
			this.masterDataDatabase.beginTransaction();
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "beginBusinessObjectDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		}
	}

	@Override
	public BundleAccess getExecutor() {
		this.requireAvailable(this.bundleDataAccess, BundleAccess.class.getSimpleName());
		return this.bundleDataAccess;
	}

	@Override
	public ProjectCatalog getCatalog() {
		this.requireAvailable(this.bundleAccess, ProjectCatalog.class.getSimpleName());
		return this.bundleAccess;
	}

	/**
	 * Clears the cross-database store over the business-object and master-data databases; no
	 * transaction is touched, and quit() uses this as its first wipe step.
	 */
	@Override
	public void commit() throws ClientException {
		this.getHandler().clear();
	}

	/**
	 * Ends the application transaction without marking it successful, so SQLite rolls it back;
	 * with no transaction open it does nothing.
	 */
	@Override
	public void rollback() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "cancelApplicationDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		try {
			if (this.applicationDatabase.inTransaction()) {
				this.applicationDatabase.endTransaction();
			}
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "cancelApplicationDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		}
	}

	@Override
	public RecordAccess getStorage() {
		this.requireAvailable(this.recordAccess, RecordAccess.class.getSimpleName());
		return this.recordAccess;
	}

	@Override
	public SettingsAccess getSettings() {
		this.requireAvailable(this.settingsAccess, SettingsAccess.class.getSimpleName());
		return this.settingsAccess;
	}

	@Override
	public ErrorsAccess getPlugins() {
		this.requireAvailable(this.errorsAccess, ErrorsAccess.class.getSimpleName());
		return this.errorsAccess;
	}

	/**
	 * Clears the bundle catalog, file store and executor, all on the application database, and
	 * then the host cache; a store that is not built makes its getter throw before the later ones
	 * are cleared.
	 */
	@Override
	public void connect() throws ClientException {
		this.getCatalog().clear();
		this.getResources().clear();
		this.getExecutor().clear();

		this.appContext.getCache().clear();
	}

	/**
	 * True if either database is in a transaction, so a half-open pair still blocks begin(). Both
	 * fields start null, so this needs unselect() first.
	 */
	@Override
	public boolean inBusinessObjectDataTransaction() {
		return this.businessObjectDatabase.inTransaction() || this.masterDataDatabase.inTransaction();
	}

	/**
	 * True only if all four of these databases are open and every path contains dbPath; the blob
	 * database is not checked.
	 */
	@Override
	public boolean isSupported(String dbPath) {
		if (dbPath == null)
			return false;
		return (this.businessObjectDatabase != null && this.businessObjectDatabase.getPath().contains(dbPath) &&
				this.masterDataDatabase != null && this.masterDataDatabase.getPath().contains(dbPath) &&
				this.applicationDatabase != null && this.applicationDatabase.getPath().contains(dbPath) &&
				this.errorsDatabase != null && this.errorsDatabase.getPath().contains(dbPath));
	}

	/**
	 * The steps run in a fixed order: remove from the catalog, re-read the bundle, copy its
	 * priority into the executor state, remove its files, then enable it in the catalog and set
	 * the executor flag. Errors in these steps propagate as thrown; only the export block below is
	 * wrapped.
	 */
	@Override
	public void bind(Integer applicationId, String bundleName) throws ClientException {
		String error = "commitBundleUpdate(applicationId=" + applicationId + ", bundlename=" + bundleName + ")";
		OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO")
				, error, LogTarget.CONSOLE_ONLY, getClass());
		this.getCatalog().remove(applicationId, bundleName);
		Bundle2 bundle = this.getCatalog().getOwner(applicationId, bundleName);
		// shortValue() narrows the priority, so values outside -32768 to 32767 wrap.
		this.getExecutor().updateBundleState(applicationId, bundleName, bundle.getPriority().shortValue());
		this.getResources().remove(applicationId, bundleName);
		this.getCatalog().setEnabled(true, applicationId, bundleName);
		this.getExecutor().updateBundleFlag(true, applicationId, bundleName);

		// A bundle whose parent is abstract is exported under that parent, and an abstract bundle
		// with no parent exports each pending bundle under itself. The fields used here were
		// already checked by getCatalog() and getResources() above.
		try {
			if (!StringUtils.isEmpty(bundle.getParentName())) {
				Bundle2 ownerBundle = this.bundleAccess.getOwner(applicationId, bundle.getParentName());
				if (ownerBundle != null && ownerBundle.getBundleType().equals(BundleType.ABSTRACTBUNDLE)) {
					this.fileAccess.exportItem(applicationId, ownerBundle.getBundleName(), bundleName);
				}
			} else if (bundle.getBundleType() == BundleType.ABSTRACTBUNDLE) {
				List<Bundle2> bundleList = this.bundleAccess.listPending(applicationId, bundleName);
				if (bundleList != null && bundleList.size() > 0) {
					for (Bundle2 componentBundle: bundleList) {
						this.fileAccess.exportItem(applicationId, bundleName, componentBundle.getBundleName());
					}
				}
			}
		} catch (IOException ex) {
			// File errors get the ApplicationDataFileIO tag and anything else the
			// ApplicationDataDB tag, both as PersistenceSqliteError.
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error + " failed." + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "ApplicationDataFileIO"), ex);
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error + " failed." + OpsLogger.describeException(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
		}
	}

	/**
	 * Each of the five per-user databases is checked on its own; nulling the helper makes the next
	 * unselect() build a fresh one. The stores built on these databases stay assigned.
	 */
	@Override
	public void select(String dbPath) {
		if (this.isDatabaseAt(this.businessObjectDatabase, dbPath)) {
			this.businessObjectDatabaseHelper.close();
			this.businessObjectDatabaseHelper = null;
			this.businessObjectDatabase = null;
		}
		if (this.isDatabaseAt(this.masterDataDatabase, dbPath)) {
			this.masterDataDatabaseHelper.close();
			this.masterDataDatabaseHelper = null;
			this.masterDataDatabase = null;
		}
		if (this.isDatabaseAt(this.blobDatabase, dbPath)) {
			this.blobDatabaseHelper.close();
			this.blobDatabaseHelper = null;
			this.blobDatabase = null;
		}
		if (this.isDatabaseAt(this.applicationDatabase, dbPath)) {
			this.applicationDatabaseHelper.close();
			this.applicationDatabaseHelper = null;
			this.applicationDatabase = null;
		}
		if (this.isDatabaseAt(this.errorsDatabase, dbPath)) {
			this.errorsDatabaseHelper.close();
			this.errorsDatabaseHelper = null;
			this.errorsDatabase = null;
		}
	}

	@Override
	public UserAccess getSchema() {
		this.requireAvailable(this.userAccess, UserAccess.class.getSimpleName());
		return this.userAccess;
	}

	/**
	 * First closes the current user's databases, then for each listed user opens that user's
	 * databases, wipes them with init() and closes them again; the user list and settings are
	 * cleared only after the loop has read the list. With users u1 and u2 the calls run
	 * unselect(u1), init(), select(u1), unselect(u2), init(), select(u2).
	 */
	@Override
	public void clear() throws ClientException {
		this.select(this.appContext.getSettings().getCurrentUsername());
		List<SyncIdentity> userList = this.getSchema().listUsers();
		for (SyncIdentity user: userList) {
			this.unselect(user.getName());
			this.init();
			this.select(user.getName());
		}
		this.getSchema().clear();
		this.getSettings().clear();
	}

	/**
	 * A null type returns null. Application data also reports the file store's root and base path,
	 * and blob storage the blob store's root; a database or store that is not open causes a
	 * NullPointerException, which is wrapped as PersistenceSqliteError.
	 */
	@Override
	public StoragePaths execute(StorageArea type) throws ClientException {
		StoragePaths paths = null;
		try {
			if (type != null) {
				switch(type) {
					case BUSINESSOBJECTS:
						paths = new StoragePaths(this.businessObjectDatabase.getPath(), null, null);
						break;
					case MASTERDATA:
						paths = new StoragePaths(this.masterDataDatabase.getPath(), null, null);
						break;
					case APPLICATIONDATA:
						paths = new StoragePaths(this.applicationDatabase.getPath(), this.fileAccess.getRoot(), this.fileAccess.getBasePath());
						break;
					case BLOBSTORAGE:
						paths = new StoragePaths(this.blobDatabase.getPath(), this.blobAccess.getRoot(), null);
						break;
					case ERRORS:
						paths = new StoragePaths(this.errorsDatabase.getPath(), null, null);
						break;
				}
			}
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getDataStoragePaths(dataStorageType= " + type.name() + ") failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		}
		return paths;
	}

	/**
	 * Clears only the metadata store on the application database.
	 */
	@Override
	public void flush() throws ClientException {
		this.getUsers().clear();
	}

	@Override
	public JobService getJobs() {
		this.requireAvailable(this.blobAccess, JobService.class.getSimpleName());
		return this.blobAccess;
	}

	@Override
	public ProjectReader getProjects() {
		this.requireAvailable(this.applicationRecordAccess, ProjectReader.class.getSimpleName());
		return this.applicationRecordAccess;
	}

	@Override
	public void unselect(String username) throws ClientException {
		OpsLogger.debug(LogTags.of("Init", "Dataaccess"), "Initializing user-related dataaccess (username=" + username + ")"
				, LogTarget.CONSOLE_ONLY, getClass());

		// An empty name is rejected with an unchecked exception before any file or field is
		// touched.
		if (StringUtils.isEmpty(username)) {
			throw new RuntimeException("Cannot initialize user-related db with invalid user: " + username);
		}

		// The path stays empty unless the flag check passes; copyDatabaseFiles() then targets the
		// default database folder.
		String internalDbPath = "";
		if (FeatureFlags.parseBooleanOrDefault("false", true)) {
			File path = AppContext.getInstance().getInternalSubdir(username);
			internalDbPath = path.getAbsolutePath() + File.separator + "databases" + File.separator;
		}
		// Runs before the helpers below open anything, so copied files are in place first.
		this.copyDatabaseFiles(internalDbPath, username);
		// A helper is built only when its field is null, so switching users needs select() on the
		// old path first, or the old user's helper is reused.
		if (this.errorsDatabaseHelper == null)
			this.errorsDatabaseHelper = new ErrorDatabase(this.appContext.getContext(), username, internalDbPath);
		this.errorsDatabase = this.openWriteAheadDatabase(this.errorsDatabaseHelper);
		this.errorsAccess = new ErrorMessageStore(this.errorsDatabase);

		if (this.applicationDatabaseHelper == null)
			this.applicationDatabaseHelper = new ApplicationDataDbHelper(this.appContext.getContext(), username, internalDbPath);
		this.applicationDatabase = this.openWriteAheadDatabase(this.applicationDatabaseHelper);
		// Eight stores share the application database, the business-object store among them.
		this.applicationRecordAccess = new ApplicationMetadataStore(this.applicationDatabase);
		this.bundleAccess = new SqliteBundleStore(this.applicationDatabase);
		this.fileAccess = new SqliteBundleFileStore(this.appContext, this.applicationDatabase);
		this.bundleDataAccess = new ModuleSqliteStore(this.applicationDatabase);
		this.metadataAccess = new SqliteContextStore(this.applicationDatabase);
		this.recordAccess = new QueueUploadEntryDao(this.applicationDatabase);
		this.businessObjectAccess = new PushMessageStore(this.applicationDatabase);
		this.applicationDataAccess = new ApplicationPropertyStore(this.applicationDatabase);

		if (this.businessObjectDatabaseHelper == null)
			this.businessObjectDatabaseHelper = new BusinessObjectDatabase(this.appContext.getContext(), username, internalDbPath);
		this.businessObjectDatabase = this.openWriteAheadDatabase(this.businessObjectDatabaseHelper);

		if (this.masterDataDatabaseHelper == null)
			this.masterDataDatabaseHelper = new BusinessObjectOpenHelper(this.appContext.getContext(), username, internalDbPath);
		this.masterDataDatabase = this.openWriteAheadDatabase(this.masterDataDatabaseHelper);
		// Gets both the business-object and master-data databases, the pair that begin(),
		// shutdown() and restart() handle together.
		this.crossDatabaseAccess = new BusinessObjectStore(this.businessObjectDatabase, this.masterDataDatabase, this.appContext);

		if (this.blobDatabaseHelper == null)
			this.blobDatabaseHelper = new BlobStorageOpenHelper(this.appContext.getContext(), username, internalDbPath);
		this.blobDatabase = this.openWriteAheadDatabase(this.blobDatabaseHelper);
		this.blobAccess = new BlobStorageDatabase(this.appContext, this.blobDatabase);
	}

	/**
	 * Clears the application-database stores and the host cache and state; a missing store makes
	 * its getter throw and leaves the later stores uncleared.
	 */
	@Override
	public void reset() throws ClientException {
		this.getProjects().clear();
		this.getCatalog().clear();
		this.appContext.getCache().clear();
		this.appContext.resetState();

		this.getResources().clear();
		this.getExecutor().clear();
		this.getStorage().clear();
		this.getQueryService().clear();
		this.getProjectService().clear();
	}

	@Override
	public ProjectWriter getProjectService() {
		this.requireAvailable(this.applicationDataAccess, ProjectWriter.class.getSimpleName());
		return this.applicationDataAccess;
	}

	/**
	 * Together with quit(), this clears all eleven per-user stores; only the user and settings
	 * stores remain, and clear() empties those.
	 */
	@Override
	public void init() throws ClientException {
		this.quit();
		this.clearErrors();
	}

	/**
	 * Closes every open database, shared and per-user; helpers and fields keep their values.
	 */
	@Override
	public void dispose() {
		if (this.commonDatabase != null)
			this.commonDatabase.close();
		if (this.businessObjectDatabase != null)
			this.businessObjectDatabase.close();
		if (this.masterDataDatabase != null)
			this.masterDataDatabase.close();
		if (this.blobDatabase != null)
			this.blobDatabase.close();
		if (this.applicationDatabase != null)
			this.applicationDatabase.close();
		if (this.masterDatabase != null)
			this.masterDatabase.close();
		if (this.errorsDatabase != null)
			this.errorsDatabase.close();
	}

	/**
	 * Marks the application transaction successful, and the finally block ends it even if marking
	 * throws, so it always closes; with no transaction open, nothing happens.
	 */
	@Override
	public void open() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "commitApplicationDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		boolean isTransacting = false;
		try {
			isTransacting = this.inApplicationDataTransaction();
			if (isTransacting) {
				this.applicationDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "commitApplicationDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		} finally {
			if (isTransacting) {
				this.applicationDatabase.endTransaction();
			}
		}
	}

	/**
	 * Starts the application transaction that open() commits and rollback() discards; nesting is
	 * refused, and as in begin() the refusal is rewrapped below.
	 */
	@Override
	public void sync() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "startApplicationDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		try {
			if (this.inApplicationDataTransaction()) {
				throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "DB(Common.db) is already in a transaction.", LogTags.of("Dataaccess"), null);
			}
			this.applicationDatabase.beginTransaction();
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "beginApplicationDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		}
	}

	@Override
	public UserService getUsers() {
		this.requireAvailable(this.metadataAccess, UserService.class.getSimpleName());
		return this.metadataAccess;
	}

	/**
	 * Throws NullPointerException until unselect() has opened the application database.
	 */
	@Override
	public boolean inApplicationDataTransaction() {
		return this.applicationDatabase.inTransaction();
	}

	/**
	 * Marks both databases successful and ends both in the finally block, in the same order that
	 * begin() opened them.
	 */
	@Override
	public void shutdown() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "commitBusinessObjectDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		boolean isTransacting = false;
		try {
			isTransacting = this.inBusinessObjectDataTransaction();
			if (isTransacting) {
				this.businessObjectDatabase.setTransactionSuccessful();
				this.masterDataDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "commitBusinessObjectDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		} finally {
			if (isTransacting) {
				this.businessObjectDatabase.endTransaction();
				this.masterDataDatabase.endTransaction();
			}
		}
	}

	/**
	 * Wipes the cross-database store, then the application stores with the host cache and state,
	 * then the metadata store, then the blob store; the errors store is left to init().
	 */
	@Override
	public void quit() throws ClientException {
		this.commit();
		this.reset();
		this.flush();
		this.getJobs().clear();
	}

	/**
	 * Ends both transactions without marking them successful, so SQLite rolls back each one.
	 */
	@Override
	public void restart() throws ClientException {
		OpsLogger.debug(LogTags.of("Dataaccess"), "cancelBusinessObjectDataTransaction()", LogTarget.CONSOLE_ONLY, getClass());
		try {
			if (this.inBusinessObjectDataTransaction()) {
				this.businessObjectDatabase.endTransaction();
				this.masterDataDatabase.endTransaction();
			}
		} catch (Exception ex) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "cancelBusinessObjectDataTransaction() failed. " + OpsLogger.describeException(ex), LogTags.of("Dataaccess"), ex);
		}
	}

	public void clearErrors() throws ClientException {
		this.getPlugins().clear();
	}

	@Override
	public ProjectManager getHandler() {
		this.requireAvailable(this.crossDatabaseAccess, ProjectManager.class.getSimpleName());
		return this.crossDatabaseAccess;
	}

	@Override
	public ResourceService getResources() {
		this.requireAvailable(this.fileAccess, ResourceService.class.getSimpleName());
		return this.fileAccess;
	}
}
