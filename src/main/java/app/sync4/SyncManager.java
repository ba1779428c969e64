package app.sync4;

import android.app.Activity;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;
import app.host.BundleHost;

import sync.SyncConfig;
import sync.SyncResult;
import sync.SyncSettings;
import sync.SyncTaskRunner;
import sync.SyncType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.codec.LogTags;

import dataaccess.ServiceClient;

import settings.SyncStatus;

/**
 * This class executes a complete set of sync operations as described in the {@link SyncConfig} passed to
 * {@link #executeSync(SyncConfig)}. No DataSynchronization will be performed if a sync is already running!
 */
public class SyncManager
{
	/***********************MEMBER VARIABLES***********************/
	/**
	 * Currently executed {@link SyncTaskRunner}.
	 */
	private SyncTaskRunner syncTask;

	/**
	 * Current {@link SyncResult}.
	 */
	private SyncResult syncResult;

	/**
	 * Lists of {@link SyncType}s whose status is set together with the given {@link SyncType}.<br>
	 * For example, {@link SyncType#FULL_SYNC} also covers {@link SyncType#UPLOAD_ONLY}, {@link SyncType#DOWNLOAD_ONLY}, etc.
	 */
	private Map<SyncType, SyncType[]> dependentTypes;

	/**
	 * Reversed link between {@link SyncType}s and their parent types.<br>
	 * For example, if a {@link SyncType#UPLOAD_ONLY} sync fails, its parent sync types are marked as unsuccessful as well.
	 */
	private Map<SyncType, SyncType[]> reverseDependentTypes;

	/**
	 * Application context providing sync status, database and network access
	 */
	private AppContext context;

	/**
	 * Specifies if sync is running
	 */
	private volatile boolean running;

	/**
	 * Specifies that sync has been cancelled by the user
	 */
	private volatile boolean cancelled;

	/**
	 * Reference to activity that executes sync.
	 * Used to set {@link android.view.WindowManager.LayoutParams#FLAG_KEEP_SCREEN_ON}
	 */
	private final Activity activity;

	/***********************CONSTRUCTORS***********************/
	/**
	 * Creates a new {@link SyncManager}.
	 *
	 * @param context
	 *            application context providing sync status, database and network access
	 * @param activity
	 *            {@link android.app.Activity} that executes the sync
	 */
	public SyncManager(final AppContext context, final Activity activity)
	{
		this.context = context;

		this.running = false;
		this.cancelled = false;

		// Builds both lookup maps before any sync can run; it does not use the activity.
		initDependencies();

		this.activity = activity;
	}

	/***********************METHODS***********************/

	/**
	 * Sets or clears {@link android.view.WindowManager.LayoutParams#FLAG_KEEP_SCREEN_ON} flag for the current {@link Activity}
	 *
	 * @param keepOn
	 * 	true - sets, false - clears the {@link android.view.WindowManager.LayoutParams#FLAG_KEEP_SCREEN_ON} flag
	 */
	private void setKeepScreenOn(boolean keepOn)
	{
		if (keepOn) {
			// Window flags must be changed on the UI thread. Posting the change lets this method
			// be called from the thread that waits for the sync.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	/**
	 * Returns the {@link SyncType}s that depend on the type of the given sync config.
	 * Only configs without explicit tasks, downloads or upload have dependent types.
	 *
	 * @param config
	 *            {@link SyncConfig} to retrieve dependent {@link SyncType}s
	 *
	 * @return the dependent {@link SyncType}s, or an empty array if there are none
	 */
	private SyncType[] getDependentTypes(SyncConfig config)
	{
		// An empty array is the default, so callers can loop over the result without a null check.
		SyncType[] result = new SyncType[0];

		// Configs with explicit tasks, downloads or an upload get no type-level status. Only a
		// plain typed sync maps to dependent types.
		if (!config.hasTasks() && !config.hasDownloads() && !config.hasUpload()) {
			SyncType type = config.getType();

			if (type != null)
			{
				SyncType[] dependents = dependentTypes.get(type);

				if (dependents != null)
				{
					result = dependents;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the parent {@link SyncType}s of the type of the given sync config.
	 * Only configs without explicit tasks, downloads or upload have parent types.
	 *
	 * @param config
	 *            {@link SyncConfig} to retrieve reverse dependent {@link SyncType}s
	 *
	 * @return the reverse dependent {@link SyncType}s, or an empty array if there are none
	 */
	private SyncType[] getReverseDependentTypes(SyncConfig config)
	{
		SyncType[] result = new SyncType[0];

		// The same rule applies as for dependent types: only configs with no explicit tasks,
		// downloads or upload have parents.
		if (!config.hasTasks() && !config.hasDownloads() && !config.hasUpload()) {
			SyncType type = config.getType();

			if (type != null)
			{
				SyncType[] dependents = reverseDependentTypes.get(type);

				if (dependents != null)
				{
					result = dependents;
				}
			}
		}

		return result;
	}

	/**
	 * Initializes all {@link SyncType} dependency mappings
	 */
	private void initDependencies()
	{
		//	init the map with dependent types
		dependentTypes = new HashMap<>();

		//	full sync covers all sync types
		dependentTypes.put(SyncType.FULL_SYNC, new SyncType[] { SyncType.FULL_SYNC, SyncType.UPLOAD_ONLY, SyncType.DOWNLOAD_ONLY,
				SyncType.DOWNLOAD_BUNDLES_ONLY, SyncType.DOWNLOAD_BUSINESSOBJECTS_ONLY, SyncType.UPLOAD_QUEUE_ENTRIES_ONLY });

		//	upload only sync type should notify success of both sync and upload queue sync
		dependentTypes.put(SyncType.UPLOAD_ONLY, new SyncType[] { SyncType.UPLOAD_ONLY, SyncType.UPLOAD_QUEUE_ENTRIES_ONLY });

		//	download only sync type should notify success of both businessobjects and bundles sync
		dependentTypes.put(SyncType.DOWNLOAD_ONLY, new SyncType[] { SyncType.DOWNLOAD_ONLY, SyncType.DOWNLOAD_BUNDLES_ONLY, SyncType.DOWNLOAD_BUSINESSOBJECTS_ONLY });

		//	download bundles sync only notifies success of corresponding type
		dependentTypes.put(SyncType.DOWNLOAD_BUNDLES_ONLY, new SyncType[] { SyncType.DOWNLOAD_BUNDLES_ONLY });

		//	download businessobjects sync only notifies success of corresponding type
		dependentTypes.put(SyncType.DOWNLOAD_BUSINESSOBJECTS_ONLY, new SyncType[] { SyncType.DOWNLOAD_BUSINESSOBJECTS_ONLY });

		//	upload queue entry sync only notifies success of corresponding type
		dependentTypes.put(SyncType.UPLOAD_QUEUE_ENTRIES_ONLY, new SyncType[] { SyncType.UPLOAD_QUEUE_ENTRIES_ONLY });

		//	init the map with reverse dependent types
		reverseDependentTypes = new HashMap<>();

		//	failed upload only sync resets FULL_SYNC
		reverseDependentTypes.put(SyncType.UPLOAD_ONLY, new SyncType[] { SyncType.FULL_SYNC });

		//	failed download only sync resets FULL_SYNC
		reverseDependentTypes.put(SyncType.DOWNLOAD_ONLY, new SyncType[] { SyncType.FULL_SYNC });

		//	failed bundles download resets FULL_SYNC and DOWNLOAD_ONLY
		reverseDependentTypes.put(SyncType.DOWNLOAD_BUNDLES_ONLY, new SyncType[] { SyncType.FULL_SYNC, SyncType.DOWNLOAD_ONLY });

		//	failed businessobjects download resets FULL_SYNC and DOWNLOAD_ONLY
		reverseDependentTypes.put(SyncType.DOWNLOAD_BUSINESSOBJECTS_ONLY, new SyncType[] { SyncType.FULL_SYNC, SyncType.DOWNLOAD_ONLY });

		//	failed upload queue entry sync resets FULL_SYNC and UPLOAD_ONLY
		reverseDependentTypes.put(SyncType.UPLOAD_QUEUE_ENTRIES_ONLY, new SyncType[] { SyncType.FULL_SYNC, SyncType.UPLOAD_ONLY });
	}

	/**
	 * Sets sync status to unsuccessful and set corresponding timestamps to the start of sync time
	 *
	 * @param timestamp
	 * 	timestamp to set as the start of sync time
	 * @param config
	 * 	sync configuration with sync details
	 * @param forAll
	 * 	if sync is for all projects
	 * @param projects
	 * 	all project ids
	 */
	private void markSyncStarted(Long timestamp, SyncConfig config, boolean forAll, Set<Integer> projects) throws ClientException
	{
		// A FULL_SYNC config yields six types, all cleared and stamped here. A config with
		// explicit tasks, downloads or upload yields none, so only the general per-project flag
		// and timestamp change.
		SyncType[] syncTypes = getDependentTypes(config);

		SyncStatus syncStatus = context.getSyncStatus();
		Integer projectId = context.getCurrentAppId();

		if (forAll)
		{
			for (Integer pId : projects)
			{
				// The general flag, the attempt timestamp and the per-type values are written for
				// every project, so each one shows an in-progress, unsuccessful state.
				syncStatus.setSuccessful(pId, false);
				syncStatus.setAttemptTimestamp(pId, timestamp);
				syncStatus.setSuccessfulForTypes(syncTypes, pId, false);
				syncStatus.setAttemptTimestamps(syncTypes, pId, timestamp);
			}
		}
		else
		{
			syncStatus.setSuccessful(projectId, false);
			syncStatus.setAttemptTimestamp(projectId, timestamp);
			syncStatus.setSuccessfulForTypes(syncTypes, projectId, false);
			syncStatus.setAttemptTimestamps(syncTypes, projectId, timestamp);
		}
	}

	/**
	 * After successful sync sets general sync flags and associated status to successful.
	 *
	 * @param config
	 *            SyncConfig including SyncSettings for the last executed sync call
	 * @param timestamp
	 * 	timestamp to set as the end of sync time
	 * @param forAll
	 * 	if sync is for all projects
	 * @param projects
	 * 	all project ids
	 */
	private void applySyncResults(SyncConfig config, Long timestamp, boolean forAll, Set<Integer> projects) throws ClientException
	{
		SyncType[] syncTypes = getDependentTypes(config);

		SyncStatus syncStatus = context.getSyncStatus();
		Integer projectId = context.getCurrentAppId();

		if (forAll)
		{
			// The global sync flag is set only when syncing for all projects. A single-project
			// sync leaves it unchanged.
			context.getSettings().setInitialSyncSuccessful(true);

			for (Integer pId : projects)
			{
				syncStatus.setSuccessful(pId, true);
				syncStatus.setSuccessfulForTypes(syncTypes, pId, true);

				// A null end timestamp still marks the sync successful, but no success timestamps
				// are written.
				if (timestamp != null)
				{
					// The per-type success timestamps use the same end time as the general one.
					syncStatus.setLastSyncSuccessfulTimestamp(pId, timestamp);
					syncStatus.setSuccessTimestampForTypes(syncTypes, pId, timestamp);
				}
			}
		}
		else
		{
			syncStatus.setSuccessful(projectId, true);
			syncStatus.setSuccessfulForTypes(syncTypes, projectId, true);

			if (timestamp != null)
			{
				syncStatus.setLastSyncSuccessfulTimestamp(projectId, timestamp);
				syncStatus.setSuccessTimestampForTypes(syncTypes, projectId, timestamp);
			}
		}
	}

	/**
	 * After failed sync sets sync reverse flags to unsuccessful.
	 *
	 * @param config
	 *  SyncConfig including SyncSettings for the last executed sync call
	 * @param forAll
	 * 	if sync is for all projects
	 * @param projects
	 * 	all project ids
	 */
	private void revertSyncFlags(SyncConfig config, boolean forAll, Set<Integer> projects) throws ClientException
	{
		// Marks the parent types as failed. For example, a failed DOWNLOAD_BUNDLES_ONLY also
		// clears FULL_SYNC and DOWNLOAD_ONLY. FULL_SYNC has no entry here, so a failed full sync
		// only clears the general flag.
		SyncType[] syncTypes = getReverseDependentTypes(config);

		SyncStatus syncStatus = context.getSyncStatus();
		Integer projectId = context.getCurrentAppId();

		if (forAll)
		{
			for (Integer pId : projects)
			{
				syncStatus.setSuccessful(pId, false);
				syncStatus.setSuccessfulForTypes(syncTypes, pId, false);
			}
		}
		else
		{
			syncStatus.setSuccessful(projectId, false);
			// Only the active project is reverted when the sync was not for all projects.
			syncStatus.setSuccessfulForTypes(syncTypes, projectId, false);
		}
	}

	/**
	 * Cancels the running sync request in the running sync task.
	 */
	public void cancelSync()
	{
		if (syncTask != null)
		{
			// Passing true allows the running task to be interrupted. The flag is only set when a
			// task has been created.
			cancelled = true;
			syncTask.cancel(true);
		}
	}

	/**
	 * Executes the sync described by the given config and returns its result.
	 *
	 * @param config
	 *            {@link SyncConfig} describing the sync to execute
	 *
	 * @return the result of the executed {@link SyncConfig}
	 *
	 * @throws ClientException
	 *             if a sync is already running, the DB has an open transaction, the required network is not available
	 *             or the sync fails
	 */
	public SyncResult startSync(SyncConfig config) throws ClientException
	{
		// The running flag alone is enough to reject a new sync.
		if (running) {
			throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError, "Cannot start sync since there is already a running SyncRequest!", LogTags.of("SyncManager"), null);
		}

		// check that the DB has no open transaction
		ServiceClient serviceClient = context.getCloudService();
		if (serviceClient.inApplicationDataTransaction() || serviceClient.inBusinessObjectDataTransaction()) {
			throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError, "Cannot start DataSynchronization since DB has an open transaction.", LogTags.of("SyncManager"), null);
		}

		//	get start of sync time
		Long timestamp = System.currentTimeMillis();

		//	get all sync projects
		boolean forAll = context.getCurrentAppId() == BundleHost.DEFAULT;
		// This project set is used for marking the start, applying success and reverting, so all
		// three touch the same projects.
		Set<Integer> projects = context.getCloudService().getProjects().listNames().keySet();

		//	mark sync as in progress
		markSyncStarted(timestamp, config, forAll, projects);

		// check the network before performing any background syncing
		if (!context.getConnectivity().isOnline()) {
			// This throw and the one below come after markSyncStarted and outside the try. The
			// projects therefore stay marked unsuccessful with the new attempt timestamp, and no
			// revert runs for them.
			throw new ClientException(ClientExceptionCode.SyncManagerNoNetworkConnectionError, "Cannot start sync - no network connection available!", LogTags.of("SyncManager"), null);
		}

		// check if the syncing should be performed only on fast network connections
		SyncSettings syncSettings = config.getSettings();
		if (syncSettings != null && Boolean.TRUE.equals(syncSettings.getSyncOnFastNetworkOnly()) && !context.getConnectivity().isFastNetwork()) {
			throw new ClientException(ClientExceptionCode.SyncManagerFastNetworkConnectionNotAvailableError, "Cannot start sync - sync option isFastNetworkConnection=true is not met", LogTags.of("SyncManager"), null);
		}

		//	to be assigned a value within the try block
		//	copy of the current sync result
		SyncResult result = null;

		//	memory for execution status
		boolean executionResult = false;

		try
		{
			// The screen stays on for the whole blocking wait on the sync task.
			setKeepScreenOn(true);

			//	create new sync task
			syncTask = new SyncTaskRunner(config);
			// Set only after the task exists, so cancelSync and isSyncRunning see a consistent
			// state.
			running = true;

			//	execute the configured sync task and wait for results
			syncResult = syncTask.execute().get();

			//	keep a copy of the result and clear the current one
			result = new SyncResult(syncResult);
			// The caller gets a copy of the result. The field is reset so that it only holds a
			// value while a task result is pending.
			syncResult = null;

			//	get end of sync time
			timestamp = System.currentTimeMillis();

			//	check whether the sync completed
			executionResult = result.isComplete();

			//	sync was successful so commit general status
			if (executionResult)
			{
				applySyncResults(config, timestamp, forAll, projects);
			}
		}
		catch (Exception e)
		{
			// cancelled is set by cancelSync, normally from another thread, which is why the field
			// is volatile. It only changes the message of the rethrown exception.
			if (cancelled) {
				throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError, "Sync cancelled by user.", LogTags.of("SyncManager"), e);
			} else {
				throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError, e.getMessage(), LogTags.of("SyncManager"), e);
			}
		}
		finally
		{
			// Always cleared, so the screen is not kept on after a failed or cancelled sync.
			setKeepScreenOn(false);

			// Reset on every exit path, so a later executeSync is not blocked and a stale cancel
			// does not relabel the next failure.
			running = false;
			cancelled = false;

			//	revert all failed flags
			if (!executionResult)
			{
				// Runs whenever the sync did not complete, including after the catch block has
				// thrown. If this call throws, Java replaces the exception already in flight with
				// the new one.
				revertSyncFlags(config, forAll, projects);
			}
		}

		return result;
	}

	/**
	 * Returns boolean whether or not a sync request is currently running.
	 *
	 * @return True if a sync request is running - otherwise false.
	 */
	public boolean isSyncTriggered()
	{
		return running;
	}
}
