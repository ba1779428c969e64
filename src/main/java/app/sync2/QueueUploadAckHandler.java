/*
 * Handles the server's acknowledgement of an uploaded queue entry by deleting the records stored
 * under that command id, in the storage taken from the service client.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseQueueUploadCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.RecordAccess;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import app.channel.SyncChannel;

public class QueueUploadAckHandler extends AbstractSyncReader {

	private final RecordAccess queueStore;

	public QueueUploadAckHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient) {
		super(input, output, serviceClient);
		this.queueStore = serviceClient.getStorage();
	}

	/**
	 * Delete the confirmed queue entry from the queue.
	 */
	public void handleQueueUploadAck(SyncResponseQueueUploadCommandTO responseQueueUploadCommand) throws ClientException {
		// A null acknowledgement is ignored and nothing is deleted.
		if (responseQueueUploadCommand != null) {
			OpsLogger.debug(LogTags.of("Sync", "QueueEntryUploadSync"), "UploadQueueEntry ack for cmdId=" + responseQueueUploadCommand.cmdid, LogTarget.CONSOLE_ONLY, getClass());															
			// The acknowledgement's cmdid is the only key used to choose what gets deleted.
			queueStore.deleteRecords(responseQueueUploadCommand.cmdid);
		}
	}

}
