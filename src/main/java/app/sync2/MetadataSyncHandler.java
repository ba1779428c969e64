/*
 * Applies a metadata command from the server to local state. Each application id and name pair
 * goes to the project reader, and the barcode-scanning license customer id and key go into the app
 * settings. A setting is overwritten only when the server sends a non-empty value for it.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseMetadataCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.ProjectReader;
import app.host.AppContext;
import app.stream.SyncStream;
import settings.AppConfig;
import app.channel.SyncChannel;

import java.util.Map;

public class MetadataSyncHandler extends AbstractSyncReader {

	private final AppConfig config;
	private final ProjectReader projectReader;

	public MetadataSyncHandler(AppContext appContext, SyncStream input, SyncChannel output) {
		super(input, output, appContext.getCloudService());
		this.config = appContext.getSettings();
		this.projectReader = options.getProjects();
	}

	/**
	 * Read metadata from server and store it.
	 */
	public void handleMetadata(SyncResponseMetadataCommandTO metadataCommand) throws ClientException {
		// A null applications map skips the name updates, and an empty map changes nothing.
		if (metadataCommand.applications != null) {
			OpsLogger.debug(LogTags.of("Sync", "ApplicationDataSync"), "Applications: " + metadataCommand.applications.toString(), LogTarget.CONSOLE_ONLY, getClass());
			for (Map.Entry<Integer, String> app : metadataCommand.applications.entrySet()) {
				// Keys are application ids and values are their names, with one setName call per
				// entry.
				projectReader.setName(app.getKey(), app.getValue());
			}
		}

		OpsLogger.debug(LogTags.of("Sync", "ApplicationDataSync"), "BarcodeScanningLicenseCustomerId: " + metadataCommand.barcodeScanningLicenseCustomerId, LogTarget.CONSOLE_ONLY, getClass());											
		// Only a non-empty id is stored, so a response that leaves the id out does not clear one
		// stored earlier.
		if (!StringUtils.isEmpty(metadataCommand.barcodeScanningLicenseCustomerId)) {
			config.setBarcodeScanningLicenseCustomerId(metadataCommand.barcodeScanningLicenseCustomerId);
		}
			
		// the license key itself is not written to the log
		OpsLogger.debug(LogTags.of("Sync", "ApplicationDataSync"), "BarcodeScanningLicenseKey: " + (metadataCommand.barcodeScanningLicenseKey != null ? "***" : "null"), LogTarget.CONSOLE_ONLY, getClass());															
		// The key follows the same rule: only a non-empty key replaces the stored one.
		if (!StringUtils.isEmpty(metadataCommand.barcodeScanningLicenseKey)) {
			config.setBarcodeScanningLicenseKey(metadataCommand.barcodeScanningLicenseKey);
		}
	}

}
