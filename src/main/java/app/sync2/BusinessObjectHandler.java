package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.ProjectManager;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import sync.SyncCallback;
import app.channel.SyncChannel;

import java.io.IOException;

/**
 * Writes or deletes one business object entry sent by the server. The entry's timestamps are
 * handled by SyncProcessor.
 */
public class BusinessObjectHandler extends AbstractSyncReader {

	private final ProjectManager businessObjectStore;

	public BusinessObjectHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient) {
		super(input, output, serviceClient);
		this.businessObjectStore = serviceClient.getHandler();
	}

	/**
	 * An update reads the entry's value from the stream and stores it, marked immutable since it
	 * comes from the server; a delete removes the entry.
	 */
	public void processEntry(Integer applicationId, SyncResponseCommandTypeTO type, Integer numDataBytes, SyncResponseBusinessObjectEntryCommandTO entryCommand, SyncCallback callback) throws ClientException, IOException {
		OpsLogger.debug(LogTags.of("Sync", "BusinessObjectSync"), "Received " + entryCommand.toString() + ", numDataBytes=" + numDataBytes, LogTarget.CONSOLE_ONLY, getClass());
		// Any other type, null included, stores nothing and counts nothing.
		if (type == SyncResponseCommandTypeTO.UPDATE) {
			// The bytes are read before saving, so numDataBytes are consumed even if saveData
			// throws.
			byte[] value = readFully(numDataBytes);
			businessObjectStore.saveData(applicationId, entryCommand.poolId, entryCommand.thingidEntry, entryCommand.key, value, true);
			callback.countDownloadedBusinessObject();
		} else if (type == SyncResponseCommandTypeTO.DELETE) {
			// A delete reads no bytes from the stream. The argument order differs from saveData:
			// key comes before thingidEntry, and there is no applicationId.
			businessObjectStore.setLabel(entryCommand.poolId, entryCommand.key, entryCommand.thingidEntry);
			callback.countDeletedBusinessObject();
		}
	}
}
