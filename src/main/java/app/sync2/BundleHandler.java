package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.BundleType;
import app.config.BundleUpdateInfo;
import app.config.LogTarget;
import app.config.ModuleKind;
import app.config.SyncMapper;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.MobileModuleTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFileCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleHeaderCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.BundleAccess;
import dataaccess.ProjectCatalog;
import dataaccess.ResourceService;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import sync.SyncCallback;
import sync.SyncResultSink;
import app.channel.SyncChannel;

import java.io.IOException;
import java.util.Map;

/**
 * Stores the bundles sent by the server. A header replaces the bundle's metadata and modules; a
 * bundle whose header asks for activation by the client API goes to the pending tables and files
 * until the app commits it, any other bundle goes live at once. Files follow their header; a
 * delete command without header or file removes the bundle.
 */
public class BundleHandler extends AbstractSyncReader {

	private final ProjectCatalog bundleStore;
	private final BundleAccess moduleStore;
	private final ResourceService fileStore;
	private final SyncResultSink resultSink;
	private final SyncCallback callback;

	/**
	 * The business object handler is taken as SyncProcessor passes it; bundle commands need none
	 * of its work.
	 */
	public BundleHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient, BusinessObjectHandler businessObjectHandler, SyncResultSink resultSink, SyncCallback callback) {
		super(input, output, serviceClient);
		this.bundleStore = serviceClient.getCatalog();
		this.moduleStore = serviceClient.getExecutor();
		this.fileStore = serviceClient.getResources();
		this.resultSink = resultSink;
		this.callback = callback;
	}

	private void processHeader(Integer applicationId, String bundlename, SyncResponseBundleHeaderCommandTO header) throws ClientException {
		// Only an explicit TRUE makes the header pending. A null flag counts as false, so the
		// bundle goes live.
		boolean pending = Boolean.TRUE.equals(header.activateUpdatesByClientApi);
		// The earlier rows of the bundle in the same tables are dropped first, so nothing removed on
		// the server lingers.
		bundleStore.setEnabled(pending, applicationId, bundlename);
		// Every store call for this header takes the same pending flag, so the bundle and its
		// modules land in the same set of tables.
		moduleStore.updateBundleFlag(pending, applicationId, bundlename);
		// bundleType is dereferenced without a null check, so a header without it throws
		// NullPointerException before any bundle row is saved.
		bundleStore.saveProject(pending, applicationId, bundlename, BundleType.fromCode(header.bundleType.value),
				header.parentBundlename, header.showInMainMenu, header.priority, header.autoStart, header.title,
				header.version, header.versionInfo, SyncMapper.toValueEntries(header.configurations),
				SyncMapper.toTargetListeners(bundlename, header.targetListeners), SyncMapper.toTargetTriggers(header.targetTriggers),
				SyncMapper.toFlow(header.flowDefinition), SyncMapper.toListeners(applicationId, bundlename, null, header.syncBOListeners));
		// A null module map skips this loop; the bundle-level calls above have already run.
		if (header.modules != null) {
			for (Map.Entry<String, MobileModuleTO> moduleEntry : header.modules.entrySet()) {
				String modulename = moduleEntry.getKey();
				MobileModuleTO module = moduleEntry.getValue();
				// Each module's moduleType is dereferenced without a null check, like the header's
				// bundleType.
				moduleStore.updateBundleDetails(pending, applicationId, bundlename, modulename, module.parentModulename,
						ModuleKind.fromCode(module.moduleType.value), module.priority, SyncMapper.toValueEntries(module.configurations),
						SyncMapper.toTargetListeners(bundlename, module.targetListeners), SyncMapper.toTargetTriggers(module.targetTriggers),
						SyncMapper.toFlow(module.flowDefinition), SyncMapper.toListeners(applicationId, bundlename, modulename, module.syncBOListeners));
			}
		}
		// An update item is queued when the server asks for a notification or when the bundle
		// waits for activation. emitNotification records whether the server asked, so a pending
		// bundle without the flag is queued with it false.
		if (Boolean.TRUE.equals(header.emitBundleUpdateNotificationEvent) || pending) {
			BundleUpdateInfo updateInfo = new BundleUpdateInfo();
			updateInfo.applicationId = applicationId;
			updateInfo.bundlename = bundlename;
			updateInfo.title = header.title;
			updateInfo.version = header.version;
			updateInfo.versionInfo = header.versionInfo;
			updateInfo.emitNotification = Boolean.TRUE.equals(header.emitBundleUpdateNotificationEvent);
			resultSink.addPendingItem(updateInfo);
		}
		// Counted once per header, not once per file.
		callback.countDownloadedBundle();
	}

	/**
	 * The file goes to the bundle's pending files; unless the bundle waits for activation by the
	 * client API (a pending copy exists), the pending files are applied at once, which also records
	 * them.
	 */
	private void processFile(Integer applicationId, String bundlename, SyncResponseCommandTypeTO type, Integer numDataBytes, SyncResponseBundleFileCommandTO file) throws ClientException, IOException {
		// Only an update reads the file's bytes, numDataBytes of them, from the stream. A delete
		// reads none.
		if (type == SyncResponseCommandTypeTO.DELETE) {
			fileStore.lockItem(applicationId, bundlename, file.filename);
		} else {
			// A null executable flag counts as false.
			boolean executable = Boolean.TRUE.equals(file.executable);
			byte[] data = readFully(numDataBytes);
			fileStore.setLocked(applicationId, bundlename, file.filename, executable);
			fileStore.storeBytes(applicationId, bundlename, file.filename, data, data.length, executable);
		}
		// This check runs after both deletes and updates, so every file command ends with it.
		if (!bundleStore.isEnabled(applicationId, bundlename)) {
			fileStore.remove(applicationId, bundlename);
		}
	}

	/**
	 * Passes false, the same flag processHeader uses for a bundle that goes live.
	 */
	private void deleteBundle(Integer applicationId, String bundlename) throws ClientException {
		bundleStore.setEnabled(false, applicationId, bundlename);
		moduleStore.updateBundleFlag(false, applicationId, bundlename);
		fileStore.clearCache(applicationId, bundlename);
		fileStore.release(applicationId, bundlename);
	}

	/**
	 * Handles one bundle command and stores the application's bundle sync timestamp.
	 */
	public void processBundle(SyncResponseCommandTO response, SyncResponseBundleCommandTO bundleCommand) throws ClientException, IOException {
		OpsLogger.debug(LogTags.of("Sync", "ApplicationDataSync"), "Received " + bundleCommand.toString() + ", numDataBytes=" + response.numDataBytes, LogTarget.CONSOLE_ONLY, getClass());
		Integer applicationId = response.application;
		String bundlename = bundleCommand.bundlename;
		// A header takes precedence over a file, so a command carrying both is handled as a header
		// only. An UPDATE with neither does nothing here but still stores the timestamp below.
		if (bundleCommand.bundleHeadCommand != null) {
			processHeader(applicationId, bundlename, bundleCommand.bundleHeadCommand);
		} else if (bundleCommand.bundleFileCommand != null) {
			processFile(applicationId, bundlename, bundleCommand.type, response.numDataBytes, bundleCommand.bundleFileCommand);
		} else if (bundleCommand.type == SyncResponseCommandTypeTO.DELETE) {
			deleteBundle(applicationId, bundlename);
		}
		// Runs after every branch, including the empty one. An exception above skips it, so the
		// sync timestamp does not advance past a failed command.
		bundleStore.setOwner(applicationId, bundleCommand.bundleSyncTimestamp);
	}
}
