/*
 * Handles the server's reply to a blob upload: processUpload logs the command, passes its
 * application id, container name, path, file name and timestamp to the job store's updateJob, and
 * then passes its command id to cancelJob.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseBlobUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.JobService;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import app.channel.SyncChannel;

/**
 * Takes the server's answer to a blob upload or delete: the blob's timestamp is updated and the
 * request is removed.
 */
public class BlobUploadHandler extends AbstractSyncReader {

	private final JobService blobStore;

	public BlobUploadHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient) {
		super(input, output, serviceClient);
		// The job store is fetched once from the service client and reused for every reply this
		// handler processes.
		this.blobStore = serviceClient.getJobs();
	}

	public void processUpload(SyncResponseCommandTO response, SyncResponseBlobUploadCommandTO uploadCommand) throws ClientException {
		OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Received " + uploadCommand.toString(), LogTarget.CONSOLE_ONLY, getClass());
		// The timestamp is written before the job is cancelled, so the cancel only runs once the
		// update call has returned without throwing.
		blobStore.updateJob(uploadCommand.applicationid, uploadCommand.containerName, uploadCommand.path, uploadCommand.filename, uploadCommand.timestamp);
		blobStore.cancelJob(uploadCommand.cmdid);
	}
}
